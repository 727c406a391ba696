/*
 * Gives the default screen's size in pixels, from which windows are sized.
 */
package com.telvozo.pos.util;

import java.awt.Dimension;
import java.awt.Toolkit;

public class AppVarUtils {

    public static Dimension getScreenDimension() {
        return Toolkit.getDefaultToolkit().getScreenSize();
    }
}
