package ru.valvonex.framework.model.value;

/**
 * Список наград для контента с указанием персон, получивших награду
 */
public class ContentAward extends BaseValue {
	/**
	 * id награды
	 */
	private static final String AWARD_ID = "award_id";
	@Value(jsonKey = AWARD_ID)
	public int award_id = 0;

	/**
	 * Название награды на языке запроса (см. параметр locale)
	 */
	private static final String AWARD_TITLE = "award_title";
	@Value(jsonKey = AWARD_TITLE)
	public String award_title = null;

	/**
	 * id номинации
	 */
	private static final String NOMINATION_ID = "nomination_id";
	@Value(jsonKey = NOMINATION_ID)
	public int nomination_id = 0;

	/**
	 * Название номинации на языке запроса (см. параметр locale)
	 */
	private static final String NOMINATION_TITLE = "nomination_title";
	@Value(jsonKey = NOMINATION_TITLE)
	public String nomination_title = null;

	/**
	 * Получил ли какую-либо их персон в контенте награду/номинацию
	 */
	private static final String IS_WINNER = "is_winner";
	@Value(jsonKey = IS_WINNER)
	public boolean is_winner = false;

	/**
	 * Год получения награды
	 */
	private static final String YEAR = "year";
	@Value(jsonKey = YEAR)
	public int year = 0;

	/**
	 * Персоны, получившие данную номинацию или награду
	 */
	private static final String PERSONS = "persons";
	/**
	 * Ids of persons, not person objects.
	 */
	@Value(jsonKey = PERSONS)
	public int[] persons = null;
}
