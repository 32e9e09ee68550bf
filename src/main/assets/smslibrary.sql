-- Starting data of the message database, run once when the database is created.
-- Top-level categories have parent_id 0; Love Quotes and Miss You are children of Love (519).
INSERT INTO smscategory (cat_id, sms_cat_name, description, bookmark, parent_id, spare_1) VALUES
 (519, 'Love', 'Sweet words for the one you love', 0, 0, 0),
 (64, 'Friendship', 'For the friends who are always there', 0, 0, 0),
 (29, 'Funny', 'A smile in every message', 0, 0, 0),
 (19, 'Good Morning', 'Start someone''s day with a kind word', 0, 0, 0),
 (97, 'Love Quotes', 'Short lines about love', 0, 519, 0),
 (61, 'Miss You', 'When someone is far away', 0, 519, 0);

-- sms_update_time is in seconds. Two messages are bookmarked, one in Love (519) and one in its
-- child Love Quotes (97), so that the bookmark screens have rows at each step: bookmarked
-- categories (smscategory/fav), Love's children with bookmarks (smsfav/519), their bookmarked messages.
INSERT INTO smsbody (cat_id, sms_cat_name, sms_body, bookmark, sms_update_time, user_name, post_id) VALUES
 (519, 'Love', 'Every day with you is my favourite day.', 0, 1717236000, 'SMSLUV', 1001),
 (519, 'Love', 'You are the first thing I think of in the morning and the last thing at night.', 0, 1717322400, 'SMSLUV', 1002),
 (519, 'Love', 'My heart is happiest when it is next to yours.', 1, 1717408800, 'SMSLUV', 1003),
 (64, 'Friendship', 'A good friend knows all your stories. A best friend helped you write them.', 0, 1717495200, 'SMSLUV', 1004),
 (64, 'Friendship', 'Thank you for being the friend who always picks up the phone.', 0, 1717581600, 'SMSLUV', 1005),
 (64, 'Friendship', 'Friends like you are rare, so I am keeping you forever.', 0, 1717668000, 'SMSLUV', 1006),
 (29, 'Funny', 'I told my computer I needed a break. It said: no problem, I will go to sleep.', 0, 1717754400, 'SMSLUV', 1007),
 (29, 'Funny', 'My diet plan for today: eat, sleep, and ask what is for dinner.', 0, 1717840800, 'SMSLUV', 1008),
 (29, 'Funny', 'I am not lazy, I am just on energy saving mode.', 0, 1717927200, 'SMSLUV', 1009),
 (29, 'Funny', 'Why did the tomato blush? It saw the salad dressing.', 0, 1718013600, 'SMSLUV', 1010),
 (19, 'Good Morning', 'Good morning! May your coffee be strong and your day be easy.', 0, 1718100000, 'SMSLUV', 1011),
 (19, 'Good Morning', 'Wake up and smile, a brand new day is waiting for you.', 0, 1718186400, 'SMSLUV', 1012),
 (19, 'Good Morning', 'Sending you sunshine and a big hug this morning.', 0, 1718272800, 'SMSLUV', 1013),
 (97, 'Love Quotes', 'Love is not about how many days you spend together, but how much you love each other every day.', 0, 1718359200, 'SMSLUV', 1014),
 (97, 'Love Quotes', 'Where there is love, there is life.', 1, 1718445600, 'SMSLUV', 1015),
 (97, 'Love Quotes', 'To love and be loved is to feel the sun from both sides.', 0, 1718532000, 'SMSLUV', 1016),
 (97, 'Love Quotes', 'A loving heart is the truest wisdom.', 0, 1718618400, 'SMSLUV', 1017),
 (61, 'Miss You', 'The distance is hard, but missing you reminds me how much I care.', 0, 1718704800, 'SMSLUV', 1018),
 (61, 'Miss You', 'Counting the days until I can see you again.', 0, 1718791200, 'SMSLUV', 1019),
 (61, 'Miss You', 'Without you here, even my favourite songs sound quiet.', 0, 1718877600, 'SMSLUV', 1020);
