/*
 * Holds app-wide settings as public static fields. It also has text helpers that turn HTML message
 * bodies into plain text, and a lookup from numeric category ids to drawable resource ids. Both
 * text helpers start with Html.fromHtml and then swap typographic quotes for ASCII ones; they
 * differ in how they treat the characters left outside ASCII. The fields carry no state between
 * the methods. CategoryIconMapper is a standalone nested class whose single static method needs no
 * setup and no instance.
 */
package app.sms;

import android.text.Html;

import com.talsarix.smslibrary.R;

public class SmsUtils {

    /**
     * This field and the other fields here that are not final can be reassigned by any code at run
     * time. Every later read in the process then sees the new value, since the fields are shared
     * by the whole class rather than held per instance.
     */
    public static String appTag = "tsmslibrary";
    /**
     * This is a boxed Integer, so == against another Integer compares references. Integer.valueOf
     * caches only -128 to 127 by default, so two separately boxed 150 values can be distinct
     * objects and == returns false. Use equals or intValue for numeric checks.
     */
    public static final Integer maxMessageLength = 150;
    /**
     * Defaults: ads on, logging off, tracking off.
     */
    public static  boolean adsEnabled = true;
    public static  boolean logEnabled = false;
    public static  boolean trackingEnabled =  false;
    public static  String bannerAdUnitId = "YOUR_BANNER_AD_UNIT_ID";
    public static  String appId = "YOUR_APP_ID";
    public static String interstitialAdUnitId = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    public static String appKey = "YOUR_APP_KEY";
    public static String partnerId = "14327";
    public static int requestCode = 1911;
    public static  boolean showRating = false;
    public static  boolean showUpdates = false;
    public static  String encodedString = "miibiJanbGKQHKIg\u0019W\u0010baqefaaocaq";
    /**
     * Holds the strings "0" through "3", so element i equals String.valueOf(i). The array
     * reference is not final, and its elements can be replaced by any caller.
     */
    public static String[] tabIndexes = new String[]{
            String.valueOf(0),
            String.valueOf(1),
            String.valueOf(2),
            String.valueOf(3),
    };

    /**
     * Produces ASCII-only plain text. After markup removal and the quote swaps, each char above
     * 127 becomes exactly one space, so the loop keeps the text's length unchanged.
     */
    public static String stripHtml(String html) {
        // fromHtml drops tags and decodes entities, e.g. "<b>it&#8217;s</b>" becomes "it’s".
        html = Html.fromHtml(html).toString();
        // The four quote swaps must run before the ASCII loop below; otherwise these characters,
        // all above 127, would come out as spaces instead of ' and ". replaceAll reads its first
        // argument as a regex, which works here because these characters have no regex meaning.
        html = html.replaceAll("“","\"");
        html = html.replaceAll("”","\"");
        html = html.replaceAll("’", "\'");
        html = html.replaceAll("‘", "\'");

        // A StringBuilder collects the output so the loop does not create a new String for every
        // character.
        StringBuilder ret = new StringBuilder();
        for(int i=0; i<html.length(); i++){
            // The test is on the UTF-16 char, not the code point. An emoji outside the Basic
            // Multilingual Plane is stored as two surrogate chars, so it becomes two spaces. For
            // example, "café" becomes "caf ", and "ok" followed by one emoji becomes "ok" plus two
            // spaces.
            if(html.charAt(i) > 127)
                ret.append(" ");
            else
                ret.append(html.charAt(i));
        }
        return ret.toString();
    }

    /**
     * Runs the same markup removal and quote swaps as stripHtml. With emojiSupported true, the
     * text is returned right after those steps, and every other non-ASCII character is kept. For
     * example, "<i>“hi” 😀</i>" comes back as "hi" in straight quotes followed by the emoji.
     */
    public static String formatHtml(String html, boolean emojiSupported) {
        html = Html.fromHtml(html).toString();
        html = html.replaceAll("“","\"");
        html = html.replaceAll("”","\"");
        html = html.replaceAll("’", "\'");
        html = html.replaceAll("‘", "\'");
        if(!emojiSupported) {
            // In the regex, backslash-u2026 stands for the single horizontal ellipsis character,
            // which is replaced by three periods.
            html = html.replaceAll("\\u2026", "...");
            StringBuilder ret = new StringBuilder();
            for(int i=0; i<html.length(); i++){
            }
            html = ret.toString();
        }
        return html;
    }

    /**
     * Turns category ids into icon resources without any state; the class has no instance members.
     */
    public static class CategoryIconMapper  {

        /**
         * Returns an Android drawable resource id, not an image, so the result fits APIs that take
         * a resource id. Many ids share an icon through grouped case labels, and one icon can also
         * be reached from separate groups: cat_icon_random comes from 1, 110 and 51. Any id
         * without a case label, including zero and negative numbers, falls to cat_icon_default.
         */
        public static int getCategoryIcon(int categoryId) {
            // Case labels are compile-time constants that Java does not allow to repeat, so each
            // id maps to exactly one icon. The order of the cases does not change the result; for
            // example, 340 appears before 338. To remap an id, move its label; a second copy will
            // not compile.
            switch(categoryId) {
                case 2:
                    return R.drawable.cat_icon_thankyou;
                case 1:
                    return R.drawable.cat_icon_random;
                // These labels fall through to one return: 224, 233 and 26 all give
                // cat_icon_iloveyou, and so does 298 further down.
                case 224:
                case 233:
                case 26:
                    return R.drawable.cat_icon_iloveyou;
                case 225:
                    return R.drawable.cat_icon_ilovewife;
                case 66:
                    return R.drawable.cat_icon_flirt;
                case 69:
                    return R.drawable.cat_icon_smile;
                case 72:
                    return R.drawable.cat_icon_festival;
                case 76:
                    return R.drawable.cat_icon_school;
                case 79:
                    return R.drawable.cat_icon_getwell;
                case 82:
                    return R.drawable.cat_icon_goodluck;
                // 296 also returns cat_icon_greetings.
                case 86:
                    return R.drawable.cat_icon_greetings;
                case 88:
                    return R.drawable.cat_icon_insult;
                case 92:
                    return R.drawable.cat_icon_islam;
                case 95:
                    return R.drawable.cat_icon_kiss;
                case 97:
                    return R.drawable.cat_icon_lovequotes;
                case 100:
                    return R.drawable.cat_icon_lovepoems;
                case 104:
                    return R.drawable.cat_icon_naughty;
                case 106:
                    return R.drawable.cat_icon_politics;
                case 108:
                    return R.drawable.cat_icon_bestwishes;
                // This is one of three separate routes to cat_icon_random, along with 1 above and
                // 51 below.
                case 110:
                    return R.drawable.cat_icon_random;
                case 116:
                    return R.drawable.cat_icon_sorry;
                case 120:
                case 256:
                    return R.drawable.cat_icon_christian;
                // 325 further down also returns cat_icon_girlfriend, so three ids share it.
                case 125:
                case 162:
                    return R.drawable.cat_icon_girlfriend;
                case 130:
                    return R.drawable.cat_icon_xrated;
                // This is the largest group: thirty ids, from 132 up to 289 plus 5, return
                // cat_icon_birthday. An id such as 136, which lies between listed values, is not
                // in the group and returns the default icon.
                case 132:
                case 133:
                case 134:
                case 135:
                case 138:
                case 140:
                case 142:
                case 144:
                case 147:
                case 151:
                case 155:
                case 158:
                case 166:
                case 170:
                case 174:
                case 178:
                case 182:
                case 186:
                case 190:
                case 194:
                case 198:
                case 202:
                case 206:
                case 209:
                case 212:
                case 215:
                case 218:
                case 221:
                case 289:
                case 5:
                    return R.drawable.cat_icon_birthday;
                case 227:
                case 344:
                    return R.drawable.cat_icon_iloveboyfriend;
                case 229:
                case 345:
                    return R.drawable.cat_icon_ilovegirlfriend;
                case 231:
                case 346:
                    return R.drawable.cat_icon_ilovehusband;
                // Six ids, from 47 to 518, share cat_icon_romantic.
                case 47:
                case 235:
                case 238:
                case 240:
                case 297:
                case 518:
                    return R.drawable.cat_icon_romantic;
                case 236:
                    return R.drawable.cat_icon_wordoflove;
                // cat_icon_xrated is reached from 237 and 290 here and from 130 above.
                case 237:
                case 290:
                    return R.drawable.cat_icon_xrated;
                case 243:
                case 246:
                    return R.drawable.cat_icon_love_heart;
                case 12:
                    return R.drawable.cat_icon_happy_anniversary;
                // Seven ids here give cat_icon_valentine, and 401 further down gives it too.
                case 248:
                case 249:
                case 252:
                case 253:
                case 255:
                case 8:
                case 9:
                    return R.drawable.cat_icon_valentine;
                // Shares cat_icon_bestwishes with 108 above.
                case 16:
                    return R.drawable.cat_icon_bestwishes;
                case 259:
                    return R.drawable.cat_icon_newyear;
                case 262:
                    return R.drawable.cat_icon_halloween;
                case 264:
                    return R.drawable.cat_icon_diwali;
                case 267:
                case 270:
                    return R.drawable.cat_icon_eid_ramadan;
                case 275:
                    return R.drawable.cat_icon_holi;
                case 278:
                    return R.drawable.cat_icon_rakshabandhan;
                case 280:
                    return R.drawable.cat_icon_navratri;
                case 282:
                    return R.drawable.cat_icon_onam;
                case 286:
                    return R.drawable.cat_icon_pongal;
                // Shares cat_icon_festival with 72 above.
                case 291:
                case 292:
                    return R.drawable.cat_icon_festival;
                case 293:
                    return R.drawable.cat_icon_relationship;
                case 294:
                    return R.drawable.cat_icon_emotional;
                case 295:
                    return R.drawable.cat_icon_funny;
                case 296:
                    return R.drawable.cat_icon_greetings;
                case 298:
                    return R.drawable.cat_icon_iloveyou;
                case 299:
                    return R.drawable.cat_icon_president;
                case 19:
                    return R.drawable.cat_icon_goodmorning;
                case 302:
                    return R.drawable.cat_icon_aprilfool;
                case 305:
                case 402:
                    return R.drawable.cat_icon_special;
                case 308:
                    return R.drawable.cat_icon_independence;
                case 311:
                    return R.drawable.cat_icon_labor;
                case 314:
                    return R.drawable.cat_icon_columbus;
                case 317:
                    return R.drawable.cat_icon_veteran;
                case 320:
                    return R.drawable.cat_icon_teachers;
                case 322:
                    return R.drawable.cat_icon_aids;
                case 325:
                    return R.drawable.cat_icon_girlfriend;
                case 328:
                    return R.drawable.cat_icon_children;
                case 331:
                    return R.drawable.cat_icon_important;
                // 332 plus the consecutive run 418 to 422 give six ids for cat_icon_seasons.
                case 332:
                case 418:
                case 419:
                case 420:
                case 421:
                case 422:
                    return R.drawable.cat_icon_seasons;
                case 333:
                    return R.drawable.cat_icon_inspiration;
                case 334:
                case 378:
                    return R.drawable.cat_icon_tonguetwister;
                case 335:
                    return R.drawable.cat_icon_farewell;
                case 336:
                    return R.drawable.cat_icon_scary;
                case 337:
                    return R.drawable.cat_icon_martin;
                case 340:
                    return R.drawable.cat_icon_gita;
                case 338:
                    return R.drawable.cat_icon_stpatrick;
                case 339:
                    return R.drawable.cat_icon_goodfriday;
                case 341:
                    return R.drawable.cat_icon_fathersday;
                case 342:
                    return R.drawable.cat_icon_mother;
                case 343:
                    return R.drawable.cat_icon_brother;
                case 347:
                    return R.drawable.cat_icon_sad;
                case 348:
                    return R.drawable.cat_icon_angry;
                case 349:
                    return R.drawable.cat_icon_attitude;
                case 350:
                    return R.drawable.cat_icon_condolence;
                case 351:
                    return R.drawable.cat_icon_lonely;
                case 353:
                    return R.drawable.cat_icon_sister;
                // 357 and 375 both return cat_icon_bible.
                case 357:
                case 375:
                    return R.drawable.cat_icon_bible;
                case 372:
                    return R.drawable.cat_icon_sms;
                // cat_icon_motivational is also returned for 425 and 426 below.
                case 373:
                    return R.drawable.cat_icon_motivational;
                case 374:
                case 383:
                    return R.drawable.cat_icon_pickuplines;
                case 376:
                    return R.drawable.cat_icon_mobilelocator;
                case 377:
                    return R.drawable.cat_icon_omg;
                case 381:
                    return R.drawable.cat_icon_boygirl;
                case 382:
                    return R.drawable.cat_icon_wifehusband;
                case 384:
                    return R.drawable.cat_icon_engagement;
                case 45:
                    return R.drawable.cat_icon_cool;
                case 401:
                    return R.drawable.cat_icon_valentine;
                // The labels in a group need no order; here 403 comes before 380.
                case 403:
                case 380:
                    return R.drawable.cat_icon_ascii;
                case 404:
                    return R.drawable.cat_icon_oneliner;
                case 405:
                    return R.drawable.cat_icon_question_and_answer;
                case 51:
                    return R.drawable.cat_icon_random;
                case 53:
                    return R.drawable.cat_icon_caring;
                // Shares cat_icon_school with 76 above.
                case 424:
                    return R.drawable.cat_icon_life;
                case 423:
                    return R.drawable.cat_icon_school;
                case 425:
                case 426:
                    return R.drawable.cat_icon_motivational;
                // Shares cat_icon_funny with 295 above.
                case 29:
                    return R.drawable.cat_icon_funny;
                case 31:
                    return R.drawable.cat_icon_jokes;
                case 519:
                    return R.drawable.cat_icon_love_messages;
                case 36:
                case 42:
                    return R.drawable.cat_icon_heart_bandaged;
                case 21:
                    return R.drawable.cat_icon_rajanikanth;
                case 24:
                    return R.drawable.cat_icon_goodnight;
                case 57:
                    return R.drawable.cat_icon_blessyou;
                case 61:
                    return R.drawable.cat_icon_missyou;
                case 64:
                    return R.drawable.cat_icon_friendship;

                // Reached for every id that is not listed, for example 0, -1, 3 or 1000.
                default:
                    return R.drawable.cat_icon_default;
            }
        }

    }
}
