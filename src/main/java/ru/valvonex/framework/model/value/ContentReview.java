package ru.valvonex.framework.model.value;

public class ContentReview extends BaseValue {

    /**
     * id отзыва
     */
    private static final String ID = "id";
    @Value(jsonKey = ID)
    public int id;
    /**
     * id пользователя, написавшего отзыв
     */
    private static final String USER_ID = "user_id";
    @Value(jsonKey = USER_ID)
    public int user_id;

    /**
     * Полная оценка контента, поставленная данным пользователем
     */
    private static final String FULL_USER_RATE = "full_user_rate";
    @Value(jsonKey = FULL_USER_RATE)
    public String full_user_rate;
    /**
     * Оценка контента, поставленная данным пользователем, краткая.
     */
    private static final String USER_RATE = "user_rate";
    @Value(jsonKey = USER_RATE)
    public String user_rate;
    /**
     * Дата добавления отзыва
     */
    private static final String ADDED = "added";
    @Value(jsonKey = ADDED)
    public String added;
    /**
     * Имя пользователя, написавшего отзыв
     */
    private static final String USERNAME = "username";
    @Value(jsonKey = USERNAME)
    public String username;

    /**
     * аватарка пользователя, написавшего отзыв
     */
    private static final String AVATAR = "avatar";
    @Value(jsonKey = AVATAR)
    public String avatar;

    /**
     * Заголовок отзыва
     */
    private static final String TITLE = "title";
    @Value(jsonKey = TITLE)
    public String title;
    /**
     * Текст отзыва
     */
    private static final String TEXT = "text";
    @Value(jsonKey = TEXT)
    public String text;
    /**
     * Ссылка на подробный отзыв
     */
    private static final String URL = "url";
    @Value(jsonKey = URL)
    public String url;
    /**
     * Можно ли рекомендовать отзыв?
     */
    private static final String CANLIKE = "canlike";
    @Value(jsonKey = CANLIKE)
    public boolean canlike;
    /**
     * Можно ли изменить отзыв?
     */
    private static final String CANCHANGE = "canchange";
    @Value(jsonKey = CANCHANGE)
    public boolean canchange;
    /**
     * Можно ли не рекомендовать отзыв?
     */
    private static final String CANDISLIKE = "candislike";
    @Value(jsonKey = CANDISLIKE)
    public boolean candislike;

    /**
     * Рекомендации отзыва
     */
    private static final String LIKES = "likes";
    /**
     * Likes are kept as a string, not a number.
     */
    @Value(jsonKey = LIKES)
    public String likes;
    /**
     * Флаг одобренности отзыва.
     */
    private static final String APPROVED = "approved";
    /**
     * The field name is spelled appreved, while its json key is "approved".
     */
    @Value(jsonKey = APPROVED)
    public int appreved;
    /**
     * Превью отзыва
     */
    private static final String PREVIEW = "preview";
    @Value(jsonKey = PREVIEW)
    public String preview;
    /**
     * Превью отзыва на модерации
     */
    private static final String MODERATE_PREVIEW = "moderate_preview";
    @Value(jsonKey = MODERATE_PREVIEW)
    public String moderate_preview;
    /**
     * Количество комментариев для отзыва
     */
    private static final String COMMENTS_COUNT = "comments_count";
    @Value(jsonKey = COMMENTS_COUNT)
    public int comments_count;

}
