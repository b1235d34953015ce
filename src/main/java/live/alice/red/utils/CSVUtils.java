package live.alice.red.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma-separated text into rows of cells.
 */
public class CSVUtils {
    private static CSVUtils _instance;

    public static CSVUtils instance() {
        if (_instance == null) {
            _instance = new CSVUtils();
        }
        return _instance;
    }

    /**
     * One String[] per line (UTF-8). Cells may be quoted with ", a doubled "" inside quotes is a
     * quote; quoted line breaks are not supported. The stream is closed. On a read error the rows
     * read so far are returned.
     */
    public List<String[]> importCsv(InputStream in) {
        List<String[]> rows = new ArrayList<String[]>();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            String line;
            while ((line = reader.readLine()) != null) {
                // a UTF-8 byte order mark at the start of the file is not part of the first cell
                if (rows.isEmpty() && line.startsWith("\uFEFF")) {
                    line = line.substring(1);
                }
                rows.add(parseLine(line));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                } else {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return rows;
    }

    private String[] parseLine(String line) {
        List<String> cells = new ArrayList<String>();
        StringBuilder cell = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                if (c == '"') {
                    if (i + 1 < line.length() && line.charAt(i + 1) == '"') {
                        cell.append('"');
                        i++;
                    } else {
                        quoted = false;
                    }
                } else {
                    cell.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                cells.add(cell.toString());
                cell.setLength(0);
            } else {
                cell.append(c);
            }
        }
        cells.add(cell.toString());
        return cells.toArray(new String[cells.size()]);
    }
}
