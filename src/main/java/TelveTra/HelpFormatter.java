/*
 * Renders command-line help to standard output: an optional syntax block, one wrapped entry per
 * option, then an optional footer. renderOptions builds every option's left column in a first pass
 * to find the widest, then pads each to that width, appends the description and wraps it with
 * continuation lines indented to the description column. appendWrapped repeatedly asks findWrapPos
 * where to cut, while rtrim and createPadding shape each line.
 */
package TelveTra;

import java.io.PrintWriter;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.Vector;

public class HelpFormatter {
    /**
     * Defaults are 100-character lines, one space before each option and three between the option
     * column and its description.
     */
    public int width = 100;
    public int leftPad = 1;
    public int descPad = 3;

    /** the line separator used in the output */
    public String newLine = StringUtils2.getSystemProperty("line.separator", "\r\n");

    /** the prefix written before short option names */
    public String shortPrefix = "-";

    /** the prefix written before long option names */
    public String longPrefix = "--";

    private Comparator optionComparator = new OptionComparator();

    /**
     * Print the help for <code>options</code> with the specified command line
     * syntax.
     *
     * @param cmdLineSyntax the syntax for this application
     * @param options the Options instance
     */
    public void printHelp(String cmdLineSyntax, OptionSet options) {
        // Uses the width field and an empty footer, so no footer block is printed.
        printWithWidth(width, cmdLineSyntax, options, "");
    }

    /**
     * Print the help for <code>options</code> with the specified command line
     * syntax.
     *
     * @param width the number of characters to display per line
     * @param cmdLineSyntax the syntax for this application
     * @param options the Options instance
     */
    private void printWithWidth(int width, String cmdLineSyntax, OptionSet options, String footer) {
        // The writer is flushed but not closed, since closing it would also close System.out.
        PrintWriter pw = new PrintWriter(System.out);
        printSections(pw, width, cmdLineSyntax, options, leftPad, descPad, footer);
        pw.flush();
    }

    private void printSections(PrintWriter pw, int width, String cmdLineSyntax, OptionSet options, int leftPad, int descPad, String footer) {
        if (!StringUtils2.isEmpty(cmdLineSyntax)) {
            printBlock(pw, width, cmdLineSyntax);
        }
        renderOptions(pw, width, options, leftPad, descPad);
        if (!StringUtils2.isEmpty(footer)) {
            printBlock(pw, width, footer);
        }
    }

    private void renderOptions(PrintWriter pw, int width, OptionSet options, int leftPad, int descPad) {
        StringBuffer sb = new StringBuffer();
        String lpad = createPadding(leftPad);
        String dpad = createPadding(descPad);
        int longOptLen = 0;
        Vector helpOpts = new Vector();

        Vector opts = options.getOptionList();
        // Options are listed in case-insensitive key order.
        Collections.sort(opts, optionComparator);
        Iterator it = opts.iterator();

       	while (it.hasNext()) {
            CommandOption option = (CommandOption) it.next();
            StringBuffer optBuf = new StringBuffer(8);
            if (option.getShortName() == null) {
             	// Three spaces take the place of a one-character short option and its comma, such
             	// as "-f,", so long names line up.
             	optBuf.append(lpad).append("   " + longPrefix).append(option.getLongName());
            } else {
                optBuf.append(lpad).append(shortPrefix).append(option.getShortName());
                if (option.hasLongName()) {
                    optBuf.append(',').append(longPrefix).append(option.getLongName());
                }
            }
            if (option.hasArg()) {
                if (option.hasArgName()) {
                    optBuf.append(" <").append(option.getArgName()).append(">");
                } else {
                    // An argument without a name adds only a trailing space.
                    optBuf.append(' ');
                }
            }
            helpOpts.add(optBuf);
            longOptLen = optBuf.length() > longOptLen ? optBuf.length() : longOptLen;
        }
        // The second pass walks the same sorted list, so lindex matches the buffer built for this
        // option in the first pass.
        int lindex = 0;
        it = opts.iterator();
       	while (it.hasNext()) {
            CommandOption option = (CommandOption) it.next();
            StringBuffer optBuf = new StringBuffer(helpOpts.get(lindex++).toString());
            if (optBuf.length() < longOptLen) {
                optBuf.append(createPadding(longOptLen - optBuf.length()));
            }
            optBuf.append(dpad);
            // Example: a left column " -f,--file <path>" is 17 characters; if it is the widest,
            // descriptions start at 17 + 3 = 20 and wrapped lines are indented 20 spaces.
            int nextLineTabStop = longOptLen + descPad;
            if (option.getDescription() != null) {
                optBuf.append(option.getDescription());
            }
       	    appendWrapped(sb, width, nextLineTabStop, optBuf.toString());
       	    sb.append(newLine);
        }
        // println adds one more line separator after the last option's own.
        pw.println(sb.toString());
    }

 	private void printBlock(PrintWriter pw, int width, String blocks) {
      	printWrapped(pw, width, 0, blocks);
    }

    private void printWrapped(PrintWriter pw, int width, int nextLineTabStop, String text) {
        StringBuffer sb = new StringBuffer(text.length());
        appendWrapped(sb, width, nextLineTabStop, text);
        pw.println(sb.toString());
    }

    private StringBuffer appendWrapped(StringBuffer sb, int width, int nextLineTabStop, String text) {
        int pos = findWrapPos(text, width, 0);
        if (pos == -1) {
            sb.append(rtrim(text));
            return sb;
        } else {
            sb.append(rtrim(text.substring(0, pos))).append(newLine);
        }
        // A tab stop at or beyond the width would leave no room for text, so continuation lines
        // then get a single space instead.
        if (nextLineTabStop >= width) {
            nextLineTabStop = 1;
        }
        String padding = createPadding(nextLineTabStop);
        while (true) {
            text = padding + text.substring(pos).trim();
            pos = findWrapPos(text, width, 0);
            if (pos == -1) {
                sb.append(text);
                return sb;
            }
            // If the only break found is the last padding space, the emitted line would be blank
            // and the same text would come round again forever, so the line is cut hard at the
            // width.
            if ( (text.length() > width) && (pos == nextLineTabStop - 1) ) {
                pos = width;
            }
            sb.append(rtrim(text.substring(0, pos))).append(newLine);
        }
    }

    private int findWrapPos(String text, int width, int startPos) {
        int pos = -1;
        // A newline or tab within the width wins, and the cut falls just after it.
        if (((pos = text.indexOf('\n', startPos)) != -1 && pos <= width) || ((pos = text.indexOf('\t', startPos)) != -1 && pos <= width)) {
            return pos+1;
        } else if ((startPos + width) >= text.length()) {
            return -1;
        }
        pos = startPos + width;
        char c;
        // Scans back from the width for a space, newline or carriage return; for "hello world foo"
        // at width 8 it starts at "r" (index 8) and stops at the space at 5.
        while ((pos >= startPos) && ((c = text.charAt(pos)) != ' ') && (c != '\n') && (c != '\r')) {
            --pos;
        }
        if (pos > startPos) {
            return pos;
        }
        // With no break before the width, the word may run past it to the next break; -1 means the
        // rest stays as one line.
        pos = startPos + width;
        char c1;
        while (pos < text.length()) {
            // look for the next space
            if (((c1 = text.charAt(pos)) == ' ') || (c1 == '\n') || (c1 == '\r')) {
                break;
            }
            ++pos;
        }
        return (pos == text.length()) ? -1 : pos;
    }

    private String createPadding(int len) {
        StringBuffer sb = new StringBuffer(len);
        for (int i = 0; i < len; ++i) {
            sb.append(' ');
        }
        return sb.toString();
    }

    /**
     * Removes trailing whitespace only; null and empty input come back unchanged.
     */
    private String rtrim(String s) {
        if ((s == null) || (s.length() == 0)) {
            return s;
        }
        int pos = s.length();

        while ((pos > 0) && Character.isWhitespace(s.charAt(pos - 1))) {
            --pos;
        }
        return s.substring(0, pos);
    }

    /**
     * Orders CommandOption objects by key, ignoring case; any other object type fails the cast.
     */
    class OptionComparator  implements Comparator {
        private OptionComparator() {
        }
        @Override
        public int compare(Object o1, Object o2) {
            CommandOption opt1 = (CommandOption)o1;
            CommandOption opt2 = (CommandOption)o2;
            return opt1.getKey().compareToIgnoreCase(opt2.getKey());
        }
    }

}
