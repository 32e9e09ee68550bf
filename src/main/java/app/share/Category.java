/*
 * Lists the companion apps that AppLauncher can open and maps each one to the string resource
 * holding its package name. AppLauncher reads that resource to build its launch and store intents.
 * getStringResource switches on its argument rather than on the receiver, so
 * SMSCOLLECTION.getStringResource(BIBLE) returns the bible resource.
 */
package app.share;

public enum Category {

    /**
     * Each constant carries a number, from 21 to 43 in declaration order, stored in value.
     */
    SMSCOLLECTION(21),
    SMSLIBRARY(22),
    PICKUP(23),
    MOTIVATIONAL(24),
    SHAYARI(25),
    BIBLE(26),
    OMG(27),
    ASCII(28),
    FACEBOOK(29),
    INSPIRATIONAL(30),
    MOBILELOCATOR(31),
    FREESMS(32),
    LOVEROMANCE(33),
    LOVEMESSAGE(34),
    FIFTYKSMS(35),
    FESTIVAL(36),
    SMS_SCHEDULER(37),
    SHAYARI_11K(38),
    TENK_SMS(39),
    MATHS_FUN(40),
    HINDI_LOVESMS(41),
    HINDI_LOVE_SMS(42),
    LOVE_PIC_QUOTES(43)
    ;
    private int value;

    Category(int value) {
        this.value = value;
    }
    
    // String resource holding the package name of the app for the given category
    public int getStringResource (Category category) {
        switch (category)
        {
            // The cases follow no set order, and each maps one constant to one AppStrings field; a
            // new constant needs a case here too, or it reaches default.
            case SMSCOLLECTION:
                return AppStrings.smsCollectionPackage; 
            case LOVEMESSAGE:
                return AppStrings.loveMessagePackage;
            case LOVEROMANCE:
                return AppStrings.loveRomancePackage;
            case INSPIRATIONAL:
                return AppStrings.inspirationalPackage;
            case FREESMS:
                return AppStrings.freeSmsPackage;
            case FIFTYKSMS:
                return AppStrings.fiftykSmsPackage;
            case FESTIVAL:
                return AppStrings.festivalPackage;
            case FACEBOOK:
                return AppStrings.facebookPackage;
            case BIBLE:
                return AppStrings.biblePackage;
            case MOTIVATIONAL:
                return AppStrings.motivationalPackage;
            case MOBILELOCATOR:
                return AppStrings.mobileLocatorPackage;
            case OMG:
                return AppStrings.omgPackage;
            case PICKUP:
                return AppStrings.pickupPackage;
            case SHAYARI:
                return AppStrings.shayariPackage;
            case ASCII:
                return AppStrings.asciiPackage;
            case SMSLIBRARY:
                return AppStrings.smsLibraryPackage;
            case SMS_SCHEDULER:
                return AppStrings.smsSchedulerPackage;
            case SHAYARI_11K:
                return AppStrings.shayari11kPackage;
            case TENK_SMS:
                return AppStrings.tenkSmsPackage;
            case MATHS_FUN:
                return AppStrings.mathsFunPackage;
            case HINDI_LOVE_SMS:
                return AppStrings.hindiLoveSmsPackage;
            case LOVE_PIC_QUOTES:
                return AppStrings.lovePicQuotesPackage;
            // Any constant without a case, such as HINDI_LOVESMS, returns 0 here instead of a
            // resource id.
            default:
                return 0;
        }
    }    
    
}
