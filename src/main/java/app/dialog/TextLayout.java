/*
 * Wraps text into lines that fit a pixel width and draws a vertically scrolled window of those
 * lines. relayout splits the text at newlines, and wrapLine breaks each paragraph by a binary
 * search on pixel width, storing each line's start, length, width and alignment offset. Changing
 * the text, font or width runs the layout again, refills the offsets and resets the scroll to 0
 * through setHeight. paint draws only the lines that overlap the window and then restores the
 * caller's font and clip.
 */
package app.dialog;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 长文本的自动分行、自绘和滚动
 */
public class TextLayout {

    public String text;
    public Font font;
    public int totalHeight = 0;
    public int scrollY = 0;
    public int lineHeight;
    public int color = 0;

    // 每行: [0]起始位置, [1]字符数, [2]像素宽度, [3]对齐偏移
    protected short[][] lines = new short[5][4];
    protected int lineCount = 0;

    // 绘制锚点和对齐设定
    protected int anchor = Graphics.TOP | Graphics.LEFT;
    protected int align = LEFT;
    protected int shiftX = 0;
    protected int originY = 0;

    int width, height;
    int askedHeight;
    int originX, padTop;

    public static final int LEFT = 0;
    public static final int CENTER = 1;
    public static final int RIGHT = 2;

    public TextLayout(String text, Font font, int width, int height) {
        this.text = text;
        this.font = (font == null)?Font.getDefaultFont() : font;
        lineHeight = this.font.getHeight();
        setWidth(width);
        setHeight(height);
    }

    /**
     * 设定最长当行宽度
     *
     * @param width
     */
    public void setWidth(int width) {
        this.width = width;
        relayout();
    }

    /**
     * 设置绘制的高度
     *
     * @param height
     */
    public void setHeight(int height) {
        // A height of zero or less means show the whole text, so the view takes totalHeight, and
        // keeps doing so as the text is laid out again.
        this.askedHeight = height;
        this.height = height > 0 ? height : this.totalHeight;
        scrollY = 0;
        this.setAnchor(anchor);
    }

    /**
     * 设置新的文字
     *
     * @param text
     */
    public void setText(String text) {
        this.text = text;
        relayout();
    }
    /**
     * 设置新的文字字体
     *
     * @param font
     */
    public void setFont(Font font) {
        this.font = font;
        lineHeight = font.getHeight();
        relayout();
    }

    /**
     * 设置绘制的颜色
     *
     * @param color
     */
    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 向下滚动
     *
     * @param offset
     */
    public void scroll(int offset) {
        // Keeps scrollY within 0 to totalHeight.
        scrollY += offset;
        if (scrollY > totalHeight) {
            scrollY = totalHeight;
        } else if (scrollY < 0) {
            scrollY = 0;
        }
    }

    /**
     * 设置绘制的锚点
     *
     * @param anchor Graphics 锚点
     */
    public void setAnchor(int anchor) {
        this.anchor = anchor;
        this.shiftX = 0;
        this.originY = 0;
    }

    /**
     * 设置绘制文字的对齐方式
     *
     * @param align 0(左对齐）， 1（居中对齐）， 2（右对齐）
     */
    public void setAlign(int align) {
        this.align = align;
        // 根据align设置，计算每行的偏移量
        int i = this.lineCount;
        while (--i >= 0) {
            // For example, with width 100 and a 60-pixel line, CENTER gives an offset of 20, RIGHT
            // gives 40 and LEFT gives 0.
            lines[i][3] = (short)((align == CENTER) ? ((width - lines[i][2]) / 2) :
                    ((align == RIGHT) ? (width - lines[i][2]) : 0));
        }
    }

    /**
     * 按宽度指定重新做自动分行
     *
     */
    protected void relayout() {
        int length;
        int a, b;
        lineCount = 0;
        a = 0;
        b = text.indexOf('\n');
        char [] chars = text.toCharArray();
        length = chars.length;
        while (b != -1) {
            wrapLine(chars, a, b);
            a = b + 1;
            b = text.indexOf('\n', a);
        }
        if (a < length) {
            wrapLine(chars, a, length);
        }

        // The height is recomputed from the new line count, and then the alignment offsets and the
        // view height are refreshed for the new lines.
        totalHeight = lineCount * lineHeight;
        setAlign(this.align);
        setHeight(this.askedHeight);
    }

    private void wrapLine(char[] chars ,int a, int b) {
        // 目前，自动折行算法还没有完全考虑汉字和英文字母之间混排时应该如何处理，
        // 现在是以 2/3 原则优先折在空格位置。
        int maxChars = b;
        int width = this.width;
        if (b > a + width) {
            maxChars = a + width;
        }
        int stopIndex = b;
        while (a < stopIndex) {
            int tmpA = a;
            // The first guess for the break is half of width counted in characters, and the binary
            // search below then narrows it.
            int tmpB = (b > a + (width >> 1))?a + (width >> 1):b;
            int stmpB = tmpB;

            // 整行折断
            boolean flag = true;
            // Moves the lower bound up while the pixel width is below width and lowers the upper
            // bound while it is above; the search stops on an exact fit or when the bounds meet.
            while (flag && (tmpA < tmpB && tmpB <= stmpB)) {
                int w = font.charsWidth(chars, a, tmpB - a);

                if (w < width) {
                    // 尚未完满
                    tmpA = tmpB;
                    tmpB = (tmpB + stmpB) >> 1;
                } else if (w > width) {
                    // 已经溢出
                    stmpB = tmpB;
                    tmpB = (tmpA + stmpB) >> 1;
                } else {
                    // 尺寸刚好
                    flag = false;
                }
            }
            int offset = 0;

            // 优化：避免拆断ASC字符
            if (tmpB < stopIndex) {
                // A space at the break is skipped: tmpB moves past it, and offset -1 keeps it out
                // of the line length.
                if (chars[tmpB] == ' ') {
                    offset = -1;
                    tmpB ++;
                } else {
                    int sc = (tmpB - a);
                    // Otherwise the code looks for a space in the last third of the line. For
                    // example, with a = 0 and a break at 30, it scans indexes 29 down to 21; a
                    // space at 25 gives tmpB = 26 and a line length of 25.
                    stmpB = tmpB - (sc/3);

                    int back = tmpB;
                    flag = true;
                    while (flag && --back > stmpB) {
                        if (chars[back] == ' ') {
                            offset = -1;
                            // 发现了空格
                            tmpB = back + 1;
                            flag = false;
                        }
                    }
                }
            }
            if (lineCount == lines.length) {
                // 需要扩大行字串数组
                short[][] nlines = new short[lineCount * 2][4];
                System.arraycopy(lines, 0, nlines, 0, lineCount);
                lines = nlines;
            }
            lines[lineCount][0] = (short)(a);
            lines[lineCount][1] = (short)(tmpB - a + offset);
            // Stores the pixel width of the line so that setAlign can compute the offset without
            // measuring again.
            lines[lineCount][2] = (short)font.charsWidth(chars, a, lines[lineCount][1]);
            lineCount++;

            a = tmpB;
        }

    }

    /**
     * 绘制
     *
     * @param g Graphics
     */
    public void paint(Graphics g) {
        int sx = g.getClipX();
        int sy = g.getClipY();
        int sw = g.getClipWidth();
        int sh = g.getClipHeight();

        Font savedFont = g.getFont();

        // 设置显示窗口
        g.clipRect(5, 10, width, height-5);

        int iniLine, endLine;
        iniLine = scrollY / lineHeight;
        endLine = (scrollY + height + lineHeight - 1) / lineHeight;
        if (endLine > lineCount) {
            endLine = lineCount;
        }
        g.setColor(color);
        g.setFont(font);
        // The +10 and +5 offsets match the clip origin at (5, 10), so the first line starts at the
        // top of the clipped window.
        int y = originY + padTop - scrollY + iniLine * lineHeight + 10;

        char [] chars = text.toCharArray();
        for (int i = iniLine; i < endLine; i++) {
            g.drawChars(chars,
                    lines[i][0],
                    lines[i][1],
                    originX + shiftX + lines[i][3] + 5, y, Graphics.TOP | Graphics.LEFT);
            y += lineHeight;
        }
        // 完成后复原现场
        g.setFont(savedFont);
        g.setClip(sx, sy, sw, sh);
    }
}
