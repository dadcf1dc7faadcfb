/*
 * Record of viewing progress for a compilation: a record id, the compilation id, a creation date
 * kept as a raw string, and the viewing time as an int, each bound to the JSON key of the same
 * name.
 */
package ru.valvonex.framework.model.value;

/**
 * Тайминги просмотра подборок
 */
public class CompilationWatchtime extends BaseValue {

    private static final String ID = "id";
    /**
     * ID записи
     */
    @Value(jsonKey = ID)
    public int id;

    private static final String COMPILATION = "compilation";
    /**
     * Идентификатор подборки
     */
    @Value(jsonKey = COMPILATION)
    public int compilation;

    private static final String DATE = "date";
    /**
     * Дата создания
     */
    @Value(jsonKey = DATE)
    public String date;

    private static final String TIME = "time";
    /**
     * Тайминг просмотра
     */
    @Value(jsonKey = TIME)
    public int time;
}
