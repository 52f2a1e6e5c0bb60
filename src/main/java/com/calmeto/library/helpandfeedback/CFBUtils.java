package com.calmeto.library.helpandfeedback;

/**
 * Texts of the feedback questions' types, numbered like the product types of a consultation.
 */
public class CFBUtils {

    /**
     * This returns a string resource id, not text. Any code outside 1 to 5, 0 included, gives the
     * "other" text.
     */
    public static int getQuestionType(int questionType) {
        switch (questionType) {
            case 1:
                return R.string.cfb_pro_app;
            case 2:
                return R.string.cfb_pro_web;
            case 3:
                return R.string.cfb_pro_box;
            case 4:
                return R.string.cfb_pro_hardware;
            case 5:
                return R.string.cfb_pro_service;
            default:
                return R.string.cfb_pro_other;
        }
    }
}
