/*
 * Maps a phone's brand and model strings to a drawable resource showing where its NFC antenna
 * sits, and returns that id wrapped in a new NfcDevice. The brand is matched first, exactly and
 * case-sensitively. The model is then tested by substring or exact match inside that brand's
 * branch. Each call resets and then overwrites the two static fields before returning the device.
 * When no branch matches, the image stays 0, and the returned NfcDevice carries that 0.
 */
package com.tellelin.helpers;

import com.tellelin.android.R;
import com.tellelin.android_v2.models.NfcDevice;

public class DisplayTutorialImage {

    /**
     * Static, so all callers share one slot; each call replaces it with a fresh object.
     */
    static NfcDevice nfcDevice;
    static int image;

    /**
     * Both arguments must be non-null, because equals and contains are called on them directly.
     * Inside an else-if chain the first matching test wins, so a model containing several listed
     * names gets the earliest one.
     */
    public static NfcDevice getImage(String model, String brand) {
        DisplayTutorialImage.nfcDevice = new NfcDevice();
        // Reset so that a previous call's image never carries over to a brand or model that
        // matches nothing.
        image = 0;

        /** SAMSUNG **/
        if (brand.equals("Samsung")) {
            if (model.contains("Galaxy C5 Pro") || model.contains("Galaxy C7") || model.contains("Galaxy C5") || model.contains("Galaxy A8") || model.contains("Galaxy A7")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_top_small;
            } else if (model.contains("Galaxy A5") || model.contains("Galaxy A9") || model.equals("Galaxy S6 Edge+")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_rect_sm_ver;
            } else if (model.contains("Galaxy S7") || model.contains("Galaxy S7 Edge")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_square_bg;
            } else if (model.equals("Galaxy J5(2016)") || model.contains("Galaxy Note3")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_rect_bg_ver;
            } else if (model.contains("Galaxy Note5") || model.contains("Galaxy Grand2")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_bottom_square_bg;
            }

            // This second chain runs whether or not the first one matched, so any model it
            // recognizes gets this image in place of one set above.
            if (model.equals("Galaxy S6 Edge") || model.equals("Galaxy S6") || model.contains("Galaxy Note4") || model.contains("Galaxy S5") || model.equals("Galaxy Note Edge")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_right_rect_sm_ver;
            } else if (model.contains("Galaxy Note2")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_top_rect_logo_sm_hor;
            } else if (model.contains("Galaxy S3")) {
                DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_rect_sm_hor;
            }

            /** HTC **/
        } else if (brand.equals("HTC")) {

            // "HTC One" is tested with equals, so "HTC One mini 2" does not match here; it passes
            // the Desire tests and reaches the last branch.
            if (model.equals("HTC One") || model.contains("HTC One (M8)") || model.equals("HTC ONE M8s") || model.contains("HTC U Ultra") || model.contains("HTC One M9") || model.contains("HTC 10")) {
                DisplayTutorialImage.image = R.drawable.nfc_htc_top_square;
            } else if (model.contains("HTC Desire EYE")) {
                DisplayTutorialImage.image = R.drawable.nfc_htc_middle_rect_bg_ver;
            } else if (model.contains("HTC Desire 610") || model.contains("HTC Desire 825")) {
                DisplayTutorialImage.image = R.drawable.nfc_htc_middle_square_down;
            } else if (model.contains("HTC Desire 530")) {
                DisplayTutorialImage.image = R.drawable.nfc_htc_middle_square_sm;
            } else if (model.contains("HTC Desire 816")) {
                DisplayTutorialImage.image = R.drawable.nfc_htc_middle_square_top;
            } else if (model.contains("HTC One mini 2")) {
                DisplayTutorialImage.image = R.drawable.nfc_htc_top_square_sm;
            }

            /** LG **/
        } else if (brand.equals("LGE")) {

            // "Nexus 5X" also contains "Nexus 5", so it is checked first
            if (model.contains("Nexus 5X")) {
                // Only reached when the brand is exactly "LGE"; a brand passed as "LG" matches no
                // branch and keeps image 0.
                DisplayTutorialImage.image = R.drawable.nfc_google_nexus5x;
            } else if (model.contains("Nexus 5")) {
                DisplayTutorialImage.image = R.drawable.nfc_google_nexus5;
            } else if (model.contains("LG AKA") || model.contains("LG G Flex2") || model.contains("G3 Beat") || model.contains("G3") || model.contains("G2 MINI")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_middle_bg;
            } else if (model.contains("G Pro2")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_middle_left_bg;
            } else if (model.contains("LG X cam")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_middle_left;
            } else if (model.contains("LG K8 LTE")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_middle_right;
            } else if (model.contains("LG K10 LTE") || model.equals("V10") || model.contains("LG G4c") || model.contains("LG G4 Stylus") || model.equals("LG G4")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_middle_sm;
            } else if (model.contains("LG G6") || model.contains("LG K10 (2017)") || model.contains("LG Optimus G Pro")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_middle_square;
            } else if (model.contains("LG X screen")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_top_down;
            } else if (model.contains("LG Stylus2 Plus")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_top_left;
            } else if (model.contains("LG G5 SE") || model.contains("V20") || model.contains("LG G5")) {
                DisplayTutorialImage.image = R.drawable.nfc_lg_top;
            }

        } else if (brand.equals("Sony")) {

            // The Sony tests are separate ifs rather than an else-if chain, so when a model
            // matches more than one block, the last matching block's image is kept.
            if (model.contains("Xperia XA1") || model.contains("Xperia Z5") || model.contains("Xperia M5")
                    || model.contains("Xperia Z3+") || model.contains("Xperia C4") || model.contains("Xperia M4")) {
                DisplayTutorialImage.image = R.drawable.nfc_sony_back_middle;
            }

            if (model.contains("Xperia X Compact")) {
                DisplayTutorialImage.image = R.drawable.nfc_sony_back_middle_bottom;
            }

            if (model.contains("Xperia X Performance") || model.equals("Xperia X")) {
                DisplayTutorialImage.image = R.drawable.nfc_sony_front_left;
            }


            // The "Xperia XZ" test also catches "Xperia XZ Premium" and any other name containing
            // it.
            if (model.contains("Xperia XZs") || model.contains("Xperia XZ")) {
                DisplayTutorialImage.image = R.drawable.nfc_sony_front_middle;
            }

        } else if (brand.equals("Motorola")) {

            // Motorola and Huawei end in a catch-all else, so every model of those brands gets an
            // image. Samsung, HTC, LG, Sony, Lenovo and Google models can fall through with 0.
            if (model.contains("Nexus 6")) {
                DisplayTutorialImage.image = R.drawable.nfc_google_nexus6;
            } else if (model.contains("Moto Z")) {
                DisplayTutorialImage.image = R.drawable.nfc_motorola_front;
            } else {
                DisplayTutorialImage.image = R.drawable.nfc_motorola_back;
            }

        } else if (brand.equals("OPPO")) {

            // OPPO and OnePlus share one drawable, given to every model of either brand.
            DisplayTutorialImage.image = R.drawable.nfc_oneplus_oppo;

        } else if (brand.equals("OnePlus")) {

            DisplayTutorialImage.image = R.drawable.nfc_oneplus_oppo;

        } else if (brand.equals("Huawei")) {

            if (model.contains("Nexus 6P")) {
                DisplayTutorialImage.image = R.drawable.nfc_google_nexus6p;
            } else {
                // Any Huawei model whose name lacks "Nexus 6P" reuses a Samsung drawable.
                DisplayTutorialImage.image = R.drawable.nfc_samsung_top_small;
            }

        } else if (brand.equals("TCT")) {

            // Every TCT model reuses an HTC drawable, and Asus below likewise reuses a Samsung
            // one.
            DisplayTutorialImage.image = R.drawable.nfc_htc_middle_square_down;

        } else if (brand.equals("Asus")) {

            DisplayTutorialImage.image = R.drawable.nfc_samsung_middle_rect_sm_ver;

        } else if (brand.equals("Lenovo")) {

            // Only models containing "Lenovo K4" get an image; other Lenovo models return 0, as do
            // Google models without "Pixel".
            if (model.contains("Lenovo K4")) {
                DisplayTutorialImage.image = R.drawable.nfc_lenovo_front_middle;
            }
        } else if (brand.equals("Xiaomi")) {

            DisplayTutorialImage.image = R.drawable.nfc_xiaomi_top;

        } else if (brand.equals("Google")) {

            if (model.contains("Pixel")) {
                DisplayTutorialImage.image = R.drawable.nfc_google_pixel;
            }
        }

        // The stored value is whichever assignment ran last, or 0 when none did.
        DisplayTutorialImage.nfcDevice.setImage(DisplayTutorialImage.image);
        return DisplayTutorialImage.nfcDevice;
    }

}
