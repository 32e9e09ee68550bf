/*
 * Holds string resource ids, not the strings themselves, so each value must be turned into text
 * through a Context's getString, which also picks the resource for the current locale and
 * configuration.
 */
package app.share;

import com.talsarix.smslibrary.R;

/**
 * String resource ids read by Category and AppLauncher: the package names of the apps that can be
 * launched, and the buttons of the store dialog.
 */
public class AppStrings {

    /**
     * Each package field points at the matching package_ string resource, so a launchable app
     * needs both the resource and a field here.
     */
    public static final int smsCollectionPackage = R.string.package_sms_collection;
    public static final int loveMessagePackage = R.string.package_love_message;
    public static final int loveRomancePackage = R.string.package_love_romance;
    public static final int inspirationalPackage = R.string.package_inspirational;
    public static final int freeSmsPackage = R.string.package_free_sms;
    public static final int fiftykSmsPackage = R.string.package_fiftyk_sms;
    public static final int festivalPackage = R.string.package_festival;
    public static final int facebookPackage = R.string.package_facebook;
    public static final int biblePackage = R.string.package_bible;
    public static final int motivationalPackage = R.string.package_motivational;
    public static final int mobileLocatorPackage = R.string.package_mobile_locator;
    public static final int omgPackage = R.string.package_omg;
    public static final int pickupPackage = R.string.package_pickup;
    public static final int shayariPackage = R.string.package_shayari;
    public static final int asciiPackage = R.string.package_ascii;
    public static final int smsLibraryPackage = R.string.package_sms_library;
    public static final int smsSchedulerPackage = R.string.package_sms_scheduler;
    public static final int shayari11kPackage = R.string.package_shayari_11k;
    public static final int tenkSmsPackage = R.string.package_tenk_sms;
    public static final int mathsFunPackage = R.string.package_maths_fun;
    public static final int hindiLoveSmsPackage = R.string.package_hindi_love_sms;
    public static final int lovePicQuotesPackage = R.string.package_love_pic_quotes;

    /**
     * The two store dialog button labels; like the package fields, these are ids to resolve, not
     * text.
     */
    public static final int storeDialogPositive = R.string.store_dialog_positive;
    public static final int storeDialogNegative = R.string.store_dialog_negative;
}
