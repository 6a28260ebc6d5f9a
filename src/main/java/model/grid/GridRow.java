package model.grid;

import java.util.HashMap;

/**
 * One grid row as a map from column key to cell data.
 */
@SuppressWarnings({"deprecation"})
public class GridRow extends HashMap<String, Object> {
    //ключ - key столбца
    // значение - data
}
