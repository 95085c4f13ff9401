package com.dortavex.template;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollText {

    private int  rightMargin     = 4;
    private int  scrollY         = 0;
    private int  scrollStep      = 0;
    private int  scrollColor     = 0x0000FF;
    private int  borderWidth     = 1;
    private Font textFont        = Font.getFont(Font.FACE_MONOSPACE,
                                         Font.STYLE_PLAIN,
                                         Font.SIZE_SMALL);
    private int  innerPadding    = 1;
    private int  lineSpacing     = 2;
    private int  viewWidth       = 0;
    private int  viewHeight      = 0;
    private int  wrapWidth       = 0;
    private int  maxScroll       = 0;
    private int  scrollIndex     = 0;
    private int  contentHeight   = 0;
    private String[] lines       = null;
    private int offsetX          ;     
    private int offsetY ;         
    
   

    public final void setSize(int w, int h) {
        viewWidth = w;
        this.viewHeight = h;
        // Room is kept for the border and padding on both sides plus the scroll bar margin. For
        // example, width 200 gives 200 - 2 - 2 - 4 = 192. setSize must run before setText, which
        // wraps to wrapWidth and sizes the bar from maxScroll.
        wrapWidth = w - (2 * borderWidth) - (2 * innerPadding) - rightMargin;
        maxScroll = h - (2 * borderWidth) - (2 * innerPadding);        
    }
    
    public final void setOffset(int x, int y) {
    	 this.offsetX = x;
    	 this.offsetY = y;
    }

    public final void paintText(Graphics g) {
    	// Both translations are undone in reverse order at the end so the caller's origin is
    	// restored.
    	g.translate(offsetX, offsetY);
        g.setFont(textFont);
        g.translate(borderWidth + innerPadding, borderWidth + innerPadding);
        if (lines != null) {
            for (int i = 0; i < lines.length; i++) {
                g.drawString(lines[i], 0, i
                        * (textFont.getHeight() + lineSpacing), Graphics.TOP
                        | Graphics.LEFT);
            }
        }
        // The clip is set after the lines are drawn, so it bounds only the scroll bar, and it
        // stays in effect for the caller.
        g.setClip(0, 0, viewWidth, viewHeight);
        // The bar is drawn only when scrollY is below viewHeight - 15.
        if (scrollY < viewHeight - 15) {
            g.setColor(scrollColor);
            g.fillRect(wrapWidth, 0, rightMargin, scrollY);
        }
        g.translate(-(borderWidth + innerPadding),
                -(borderWidth + innerPadding));
        g.translate(-offsetX, -offsetY);
    }

    public final int getContentHeight() {
        // This needs setText to have run, because lines is null before then.
        return lines.length
                * (textFont.getHeight() + lineSpacing);
    }

    /**
     * Wraps the text into lines that fit the view width; a "#" after a
     * space starts a new line.
     */
    public final void setText(String text) {

        String str = text;
        String nextWord = "";
        String newLine = "#";

        Vector lineList = new Vector();
        StringBuffer sb = new StringBuffer();

        int strLength = 0;
        int startIndex = 0;
        int endIndex = str.indexOf(' ', startIndex);

        // no more spaces found so take the rest of the string.
        if (endIndex == -1) {
            endIndex = str.length();
        }

        // The space width is measured once and added between words on a line.
        int spaceWidth = textFont.stringWidth(" ");

        while (true) {
            String word = str.substring(startIndex, endIndex);
            // the character following the space, checked for a newline mark
            nextWord = "";
            if (endIndex < str.length() - 1) {
                nextWord = str.substring(endIndex + 1, endIndex + 2);
            }

            int wordWidth = textFont.stringWidth(word);
            // add word to current line
            strLength = strLength + wordWidth;

            // if there is already more than one word on the line
            // add a space before the next word
            if (sb.length() > 0) {
                strLength = strLength + spaceWidth;
            }

            // A line closes when it already holds a word and the next one would exceed wrapWidth,
            // or when a marker follows.
            if ((sb.length() > 0 && strLength > wrapWidth)
                    || newLine.equalsIgnoreCase(nextWord)) {

                // if a new line was found
                if (newLine.equalsIgnoreCase(nextWord)) {
                    // On a marker the word ends the current line instead of starting the next one.
                    if (sb.length() > 0) {
                        sb.append(' ');
                    }
                    sb.append(word);
                }
                // add completed line to the linelist
                lineList.addElement(sb.toString());
                // delete the previous line
                sb.setLength(0);

                // On an overflow the word that did not fit starts the new line, so strLength
                // resets to its width.
                if (!newLine.equalsIgnoreCase(nextWord)) {
                    // add the content beyond the width
                    sb.append(word);
                }
                // set the currentline width to be equal to this word
                strLength = wordWidth;
            } else {
                // if there is already more than one word in the currentline
                if (sb.length() > 0) {
                    sb.append(' ');
                }
                // add word to current line
                sb.append(word);
            }

            // if we have reached end of line then stop
            if (endIndex == str.length()) {
                break;
            }

            // skip the newline mark as well
            if (newLine.equalsIgnoreCase(nextWord)) {
                // After a marker this skips both the space and the "#".
                startIndex = endIndex + 2;
            } else {
                startIndex = endIndex + 1;
            }
            endIndex = str.indexOf(' ', startIndex);
            // no more spaces found so take the rest of the string.
            if (endIndex == -1) {
                endIndex = str.length();
            }
        }

        // if there is still something left add it
        if (sb.length() > 0) {
            lineList.addElement(sb.toString());
        }

        lines = new String[lineList.size()];
        lineList.copyInto(lines);

        contentHeight = lines.length * (lineSpacing + textFont.getHeight());
        // The bar length is maxScroll scaled by the visible fraction, capped at maxScroll. For
        // example, maxScroll 296 with content 600 gives 146. Empty text yields no lines and
        // a bar of maxScroll.
        scrollY = Math.min(maxScroll, (maxScroll * maxScroll) / Math.max(1, contentHeight));
        scrollStep = 0;
        scrollIndex = 0;
    }
}
