/*
 * Halves a 0..10 score and rounds it up to the next half step between 0.5 and 5. For example, 7.2
 * halves to 3.6 and returns 4, and 0 returns 0.5. Negative scores, NaN and halves above 5 fall
 * through to 0.
 */
package com.obnoria.fantuanuser.util;

public class StarUtil {

    public static float formatStar(float star){

       if (0 <= star && star / 2 <= 0.5){
           return 0.5f;
       }

       if (0.5 < star / 2 && star / 2 <= 1){
           return 1f;
       }

       if (1 < star / 2 && star / 2 <= 1.5){
           return 1.5f;
       }

       if (1.5 < star / 2 && star / 2 <= 2){
           return 2f;
       }

       if (2 < star / 2 && star / 2 <= 2.5){
           return 2.5f;
       }

       if (2.5 < star / 2 && star / 2 <= 3){
           return 3f;
       }

       if (3 < star / 2 && star / 2 <= 3.5){
           return 3.5f;
       }

       if (3.5 < star / 2 && star / 2 <= 4){
           return 4f;
       }

       if (4 < star / 2 && star / 2 <= 4.5){
           return 4.5f;
       }

       if (4.5 < star / 2 && star / 2 <= 5){
           return 5f;
       }

        return 0f;
    }
}
