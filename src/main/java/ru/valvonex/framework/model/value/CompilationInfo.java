package ru.valvonex.framework.model.value;

/**
 * Информация о подборке
 */
public class CompilationInfo extends BaseValue {

	/**
	 * Описание
	 */
	private static final String DESCRIPTION = "description";
	@Value(jsonKey = DESCRIPTION)
	public String description = null;

	/**
	 * Массив ссылок на изображения
	 */
	private static final String THUMBAILS = "thumbnails";
	/**
	 * The constant name is spelled THUMBAILS, but its json key is "thumbnails".
	 */
	@Value(jsonKey = THUMBAILS)
	public Image[] thumbnails = null;

	/**
	 * Набор идентификаторов фильмов в подборке
	 */
	private static final String EPISODES = "episodes";
	/**
	 * Ids of films in the compilation; null when absent.
	 */
	@Value(jsonKey = EPISODES)
	public int[] episodes = null;
}
