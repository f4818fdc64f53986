/*
 * Maps a guide step from 1 to 5, together with the current app language, to the drawable for that
 * step's guide image. Each step has its own inner switch on SystemService's language code, where
 * "zh", "ms" and "en" pick the matching image. Any other language, or a step outside 1 to 5, keeps
 * the English step-1 image set at the start.
 */
package com.brarara.wcs.util;

import com.brarara.service.service.SystemService;
import com.brarara.wcs.R;

public class MsGuideView {

    /**
     * Step numbers accepted by showView.
     */
    public static final int MS_GUIDE_POSITION1 = 1;
    public static final int MS_GUIDE_POSITION2 = 2;
    public static final int MS_GUIDE_POSITION3 = 3;
    public static final int MS_GUIDE_POSITION4 = 4;
    public static final int MS_GUIDE_POSITION5 = 5;

    public static int showView(int position){
        // Fallback for unknown steps and for languages other than zh, ms or en; for steps 2 to 5
        // an unknown language returns this step-1 image rather than that step's English one.
        int resId = R.drawable.guide01_en ;
        switch (position) {
            case MS_GUIDE_POSITION1:{
                // The language code is read on every call, so a language change shows on the next
                // call.
                switch (SystemService.getInstance().getLanguage()){
                    case "zh":
                        resId = R.drawable.guide01_ch;
                        break;
                    case "ms":
                        resId =  R.drawable.guide01_ml;
                        break;
                    case "en":
                        resId =  R.drawable.guide01_en;
                        break;
                }
            }
                break;
            case MS_GUIDE_POSITION2:{
                switch (SystemService.getInstance().getLanguage()){
                    case "zh":
                        resId = R.drawable.guide_bottom_walk_ch;
                        break;
                    case "ms":
                        resId = R.drawable.guide_bottom_walk_ml;
                        break;
                    case "en":
                        resId = R.drawable.guide_bottom_walk_en;
                        break;
                }
            }
                break;
            case MS_GUIDE_POSITION3:{
                switch (SystemService.getInstance().getLanguage()){
                    case "zh":
                        resId = R.drawable.guide_bottom_waitbus_ch;
                        break;
                    case "ms":
                        resId = R.drawable.guide_bottom_waitbus_ml;
                        break;
                    case "en":
                        resId = R.drawable.guide_bottom_waitbus_en;
                        break;
                }
            }
                break;
            case MS_GUIDE_POSITION4:{
                switch (SystemService.getInstance().getLanguage()){
                    case "zh":
                        resId = R.drawable.guide_bottom_work_ch;
                        break;
                    case "ms":
                        resId = R.drawable.guide_bottom_work_ml;
                        break;
                    case "en":
                        resId = R.drawable.guide_bottom_work_en;
                        break;
                }
            }
                break;
            // Here the break sits inside the braces, unlike the other cases; the effect is the
            // same.
            case MS_GUIDE_POSITION5:{
                switch (SystemService.getInstance().getLanguage()){
                    case "zh":
                        resId = R.drawable.guide_bottom_earnmoney_ch;
                        break;
                    case "ms":
                        resId = R.drawable.guide_bottom_earnmoney_ml;
                        break;
                    case "en":
                        resId = R.drawable.guide_bottom_earnmoney_en;
                        break;
                }
                break;
            }
        }
        return resId;
    }
}
