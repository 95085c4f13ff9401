package unnamed;

import com.dortavex.template.MenuCanvas;
import com.dortavex.template.ServerCheck;

/**
 * Loads the top five high scores from the game's server, one "name,number,score" line each.
 * Rows it does not get stay empty.
 */
public final class ScoreLoader implements Runnable {

    /** The names. */
    public String[] names = { "", "", "", "", "" };

    /** The numbers. */
    public String[] numbers = { "", "", "", "", "" };

    /** The scores. */
    public long[] scores = new long[5];

    private MenuCanvas canvas;

    public ScoreLoader(MenuCanvas canvas) {
        this.canvas = canvas;
    }

    /**
     * Starts the load; the canvas is asked to repaint when it ends.
     */
    public void load() {
        new Thread(this).start();
    }

    public void run() {
        try {
            String body = ServerCheck.fetch("scores");
            int row = 0;
            int start = 0;
            while (row < 5 && start < body.length()) {
                int end = body.indexOf('\n', start);
                if (end == -1) {
                    end = body.length();
                }
                String line = body.substring(start, end).trim();
                start = end + 1;
                int first = line.indexOf(',');
                int last = line.lastIndexOf(',');
                if (first == -1 || last == first) {
                    continue;
                }
                names[row] = line.substring(0, first);
                numbers[row] = line.substring(first + 1, last);
                scores[row] = Long.parseLong(line.substring(last + 1).trim());
                row++;
            }
        } catch (Exception e) {
            System.out.println("score load failed " + e);
        }
        canvas.requestRepaint();
    }
}
