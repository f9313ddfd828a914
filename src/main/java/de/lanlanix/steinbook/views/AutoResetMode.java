/*
 * Defines four int constants for an auto-reset mode as a source-only annotation. Parser maps 0 to
 * 3 onto the same values and any other input to 0, which is UNDER.
 */
package de.lanlanix.steinbook.views;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AutoResetMode {
    int UNDER = 0;
    int OVER = 1;
    int ALWAYS = 2;
    int NEVER = 3;

    public class Parser {

        public static int fromInt(int i){
            switch(i){
                case 0 : return UNDER;
                case 1 : return OVER;
                case 2 : return ALWAYS;
                case 3 : return NEVER;
                default: return 0;
            }
        }
    }
}
