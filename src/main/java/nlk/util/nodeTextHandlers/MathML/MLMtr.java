package nlk.util.nodeTextHandlers.MathML;

import java.util.StringTokenizer;

/**
 * A row of a table (mtr), whose items are its cells (MLMtd). Its table gives it the widths of
 * the columns and the room above and below the baseline (setMtdInfo); each cell is centered in
 * its column, on the row's baseline.
 */
public class MLMtr extends MLBasicRow
{
    public String getMLTag()
    {
        return "mtr";
    }

    public AbstractMLItem parse(String MLTag, StringTokenizer st, AbstractMLItem parent)
    {
        return new MLMtr().parseInto(st, parent);
    }

    /**
     * Widens info to the cells of this row, laid out: info[i] to the width of cell i, the last
     * two to the room the cells take above and below their baseline.
     */
    public void getMaxMtdBoundsInfo(double[] info)
    {
        int n = info.length - 2;
        for (int i = 0; i < _vMLItems.size() && i < n; i++)
        {
            AbstractMLItem cell = item(i);
            info[i] = Math.max(info[i], cell._bounds.width);
            info[n] = Math.max(info[n], cell._baseline);
            info[n + 1] = Math.max(info[n + 1], cell._bounds.height - cell._baseline);
        }
    }

    /**
     * Places the cells in the columns of info (as getMaxMtdBoundsInfo fills it), columns
     * MLTable.TABLE_SEPARATION_VALUE apart.
     */
    public void setMtdInfo(double[] info)
    {
        int n = info.length - 2;
        double x = 0;
        for (int i = 0; i < _vMLItems.size() && i < n; i++)
        {
            AbstractMLItem cell = item(i);
            _ptLocations[i].setLocation(x + (info[i] - cell._bounds.width) / 2, info[n] - cell._baseline);
            x += info[i] + MLTable.TABLE_SEPARATION_VALUE;
        }
        _bounds.width = Math.max(0, x - MLTable.TABLE_SEPARATION_VALUE);
        _bounds.height = info[n] + info[n + 1];
        _baseline = info[n];
        _decent = info[n + 1];
    }
}
