package CyriRex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * A {@link ResultReader} that reads rows from a sequence of result pages and
 * adapts them to column metadata and typed values.
 */
public class PagedResultReader implements ResultReader {

    private ConnectionProperties source;
    private PagedResultQueue batchReader;
    private List<String[]> rows;
    private int rowIndex = -1;
    private ColumnMetadata[] columns;
    private boolean[] zonedColumns;
    private String[] currentRow;
    private ValueConverter formatter;

    /**
     * Columns come from the first page if it reports any. Its rows become the current row set
     * before fetching of further pages starts.
     */
    PagedResultReader(ResultPage page, ConnectionProperties source, PrestoSettings ctx) throws Exception {
        this.source = source;
        formatter = this.source.getValueConverter();
        batchReader = new PagedResultQueue(page, source, ctx);
        loadColumns(page);

        rows = page.rows;

        batchReader.startFetch();
    }

    @Override
    public boolean previous() throws Exception {
        return false;
    }

    @Override
    public boolean next() throws Exception {
        // Pages with null or no rows are skipped by taking the next page. When no page is left,
        // currentRow is cleared and false is returned.
        while (true) {
            if (rows == null || rowIndex + 1 >= rows.size()) {
                ResultPage page = batchReader.takePage();
                if (page == null) {
                    currentRow = null;
                    return false;
                }
                // Only the first page that reports columns sets them. Later column lists are
                // ignored.
                loadColumns(page);
                rows = page.rows;
                rowIndex = -1;
                continue;
            }

            rowIndex++;
            currentRow = rows.get(rowIndex);
            break;
        }
        return true;
    }

    @Override
    public boolean moveToRow(int index) throws Exception {
        return false;
    }

    @Override
    public void close() throws Exception {

        if (batchReader != null) {
            batchReader.close();
            batchReader = null;
        }

        columns = null;
        rows = null;
        currentRow = null;
        rowIndex = -1;
    }

    @Override
    public ColumnMetadata[] getColumns() throws Exception {

        // May take pages until one supplies columns. Only that page's rows become current,
        // positioned before its first row. Returns null if the pages run out first.
        while (columns == null) {

            ResultPage page = batchReader.takePage();
            if (page == null) {
                break;
            }

            loadColumns(page);

            if (columns != null) {
                rows = page.rows;
                rowIndex = -1;
            }
        }

        return columns;
    }

    @Override
    public Object getValue(int index) throws Exception {

        return getValue(index, columns[index].getSqlType());
    }

    @Override
    public Object getValue(int index, int hint) throws Exception {
        Object result;
        // With no current row or an index out of range, the result is null rather than an
        // exception.
        if (currentRow != null && index >= 0 && index < currentRow.length) {
            String value = currentRow[index];

            // Zoned time values end in a zone name; replace it with the zone's numeric offset.
            if (zonedColumns != null && index < zonedColumns.length && zonedColumns[index]) {
                value = stripZoneSuffix(value);
            }

            result = formatter.convert(value, hint, columns[index].getTypeModifier());
        } else {
            result = null;
        }

        return result;
    }

    @Override
    public int getColumnCount() {
        try {
            ColumnMetadata[] cols = getColumns();

            return cols == null ? 0 : cols.length;
        } catch (Exception ex) {
            // getColumns throws an exception, but getColumnCount does not,
            // so the exception is suppressed.
            return 0;
        }
    }

    @Override
    public int getUpdateCount() throws Exception {

        int result = -1;
        ColumnMetadata[] cols = getColumns();
        // A result with a single column named "rows" (any case) is read as an update count. This
        // advances one row. If the value is unparsable, or the result has another shape, the count
        // is -1.
        if (cols != null && cols.length == 1) {

            ColumnMetadata col = cols[0];
            if (SettingsUtil.equalsIgnoreCase(col.getName(), "rows") && next()) {
                result = SettingsUtil.parseInt(currentRow[0], -1);
            }
        }

        return result;
    }

	@Override
    public void setDiagnostics(Diagnostics diag)
    {
    }

    private void loadColumns(ResultPage page) {
        // Once set, columns are never replaced.
        if (columns == null && page.columns != null && page.columns.size() > 0) {
            columns = buildColumns(page.columns);
        }
    }

    private ColumnMetadata[] buildColumns(List<PrestoColumn> pageColumns) {

        ColumnMetadata[] responseColumns = null;
        if (pageColumns != null && pageColumns.size() > 0) {

            int count = pageColumns.size();
            responseColumns = new ColumnMetadata[count];
            // Rebuilt together with the columns so that zonedColumns[i] describes column i.
            zonedColumns = new boolean[count];

            for (int i = 0; i < count; i++) {

                PrestoColumn col = pageColumns.get(i);
                String name = col.name;
                String dataType = col.dataType;
                String typeToken = col.rawType;
                String precision = col.precision;
                String scale = col.scale;

                int type = QueryRunner.toJdbcType(dataType);

                // Zoned time types carry a zone-name suffix that is rewritten when the value is read.
                zonedColumns[i] = SettingsUtil.contains(dataType, "with time zone", true);

                switch (type) {
                    case Types.CHAR:
                        // A CHAR column without a precision has length 1.
                        if (SettingsUtil.isNullOrEmpty(precision)) {
                            precision = "1";
                        }
                        break;
                    case Types.TIME:
                    case Types.TIMESTAMP:
                        // The reported precision is used as the scale.
                        if (SettingsUtil.isNullOrEmpty(precision)) {
                            // For TIME and TIMESTAMP, the reported precision moves into scale,
                            // with a default of 3, and precision is cleared.
                            scale = "3";
                        } else {
                            scale = precision;
                        }
                        precision = null;
                        break;
                    case Types.DECIMAL:
                        // A DECIMAL column without a scale has scale 0.
                        if (SettingsUtil.isNullOrEmpty(scale)) {
                            scale = "0";
                        }
                        break;
                    default:
                        break;
                }

                // Holds key/value pairs in order: the key "SystemDataType" followed by the
                // reported type name.
                List extraInfo = new ArrayList();
                extraInfo.add("SystemDataType");
                extraInfo.add(dataType);

                // The three results are passed in order to the column constructor.
                int[] sizeAndScale = ColumnSizing.resolve(source, type, precision, scale, false);

                ColumnMetadata column = new BasicColumnMetadata(i, null, null, null, null, name, name, type, 
                                                    QueryRunner.toJdbcType(typeToken),
                                                    sizeAndScale[0], sizeAndScale[1], sizeAndScale[2], false, false, false, true, false, false,
                                                    false, "", null, extraInfo);
                responseColumns[i] = column;
            }
        }

        return responseColumns;
    }

    /**
     * Replaces a trailing zone name in a datetime string with that zone's numeric
     * offset ({@code "+hh:mm"} or {@code "-hh:mm"}) at the given time. Values
     * without a trailing zone name, or ending in a numeric offset or a UTC marker,
     * are returned unchanged.
     */
    private String stripZoneSuffix(String value) throws ParseFailureException {

        // Null or empty values are returned as they are.
        if (SettingsUtil.isNullOrEmpty(value)) {
            return value;
        }

        // The zone name is the text after the last space. With no space, or a space only at index
        // 0, the value is returned unchanged.
        int space = value.lastIndexOf(' ');
        if (space <= 0) {
            return value;
        }

        String suffix = value.substring(space + 1);
        if (isZoneSuffix(suffix)) {
            // Already carries an offset or UTC marker -- pass through.
            return value;
        }

        String datetime = value.substring(0, space);
        String offset = zoneOffsetFor(suffix, datetime);
        if (SettingsUtil.isNullOrEmpty(offset)) {
            return datetime;
        }

        // The offset is joined without a space. For example, "12:30:00 Asia/Kolkata" becomes
        // "12:30:00+05:30".
        return datetime + offset;
    }

    private static boolean isZoneSuffix(String suffix) {

        if (SettingsUtil.isNullOrEmpty(suffix)) {
            return false;
        }

        char first = suffix.charAt(0);
        if (first == '+' || first == '-') {
            // A numeric offset like "+01:00" or "-05:30".
            return true;
        }

        return SettingsUtil.equalsIgnoreCase(suffix, "Z")
                || SettingsUtil.equalsIgnoreCase(suffix, "UTC")
                || SettingsUtil.equalsIgnoreCase(suffix, "GMT");
    }

    private static String zoneOffsetFor(String zoneName, String datetime) throws ParseFailureException {

        // Offset of the named zone at the parsed wall time, in minutes: the wall time read as UTC, less the zone's
        // offset there, is the instant it names (except inside a transition's gap or overlap).
        DateTimeValue inst = DateTimeValue.parse(datetime, true);
        TimeZone zone = DateTimeValue.zoneOf(zoneName);
        // getOffset returns milliseconds, so dividing by 60000 gives minutes. For example, 3600000
        // becomes 60, which is formatted as "+01:00".
        return formatOffset(zone.getOffset(inst.toEpochMillis() - zone.getOffset(inst.toEpochMillis())) / 60000);
    }

    private static String formatOffset(int totalMinutes) {

        // For example, -330 becomes "-05:30" and 60 becomes "+01:00". Hours are not capped at two
        // digits.
        String sign = totalMinutes < 0 ? "-" : "+";
        int absMinutes = totalMinutes < 0 ? -totalMinutes : totalMinutes;
        int hours = absMinutes / 60;
        int minutes = absMinutes % 60;

        String hh = (hours < 10 ? "0" : "") + hours;
        String mm = (minutes < 10 ? "0" : "") + minutes;

        return sign + hh + ":" + mm;
    }
}
