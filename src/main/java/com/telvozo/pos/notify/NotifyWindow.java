/*
 * Shows a message in an always-on-top, borderless window at a chosen corner of the screen's usable
 * area. After the given delay, it disposes of that window and of its owner frame.
 */
package com.telvozo.pos.notify;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.GraphicsEnvironment;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JWindow;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * A small window that shows a message at a corner of the screen and closes itself.
 */
public class NotifyWindow {

    private static final int MARGIN = 10;

    /**
     * @param duration the milliseconds after which the window closes
     */
    public NotifyWindow(JFrame owner, NotifyType type, String message, int duration, NPosition position) {
        // Builds and shows the window on the Swing event thread, so the constructor returns at
        // once and can be called from any thread.
        SwingUtilities.invokeLater(() -> {
            JWindow window = new JWindow(owner);
            JLabel label = new JLabel(message);
            label.setOpaque(true);
            label.setBackground(type.getBackground());
            label.setForeground(Color.WHITE);
            label.setBorder(BorderFactory.createEmptyBorder(15, 20, 15, 20));
            window.add(label);
            // pack sizes the window to the padded label, and the size is read only after this, for
            // the placement below.
            window.pack();
            window.setAlwaysOnTop(true);

            // getMaximumWindowBounds leaves out areas such as a task bar, so the window is not
            // placed under one.
            Rectangle screen = GraphicsEnvironment.getLocalGraphicsEnvironment().getMaximumWindowBounds();
            Dimension size = window.getSize();
            // Example: a 1920×1040 usable area at 0,0 with a 300×50 window at bottom right gives x
            // = 1920 − 300 − 10 = 1610 and y = 1040 − 50 − 10 = 980.
            window.setLocation(position.isRight() ? screen.x + screen.width - size.width - MARGIN : screen.x + MARGIN,
                    position.isBottom() ? screen.y + screen.height - size.height - MARGIN : screen.y + MARGIN);
            window.setVisible(true);

            // The owner frame is disposed of as well, so it must be a frame that may close with
            // the message, and it must not be null, or this call throws.
            Timer timer = new Timer(duration, e -> {
                window.dispose();
                owner.dispose();
            });
            // Makes the timer fire once; a repeating timer would fire again every duration
            // milliseconds.
            timer.setRepeats(false);
            timer.start();
        });
    }
}
