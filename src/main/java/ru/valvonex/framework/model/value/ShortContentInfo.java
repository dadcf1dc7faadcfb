/*
 * Models one content item, either a single video or a compilation, read from JSON through the
 * annotated fields and the base class. When the reader is not in all-fields mode, read parses the
 * same JSON object again as an embedded Video or CompilationInfo, derives the poster, formats the
 * watch date and picks the first branding and season. Poster and thumbnail URLs are built from the
 * video poster path or the first compilation thumbnail plus a suffix cached in a static field. The
 * purchase helpers scan productOptions, the season and episode helpers prefer videoForPlayer over
 * video, and equality and ordering use only id.
 */
package ru.valvonex.framework.model.value;

import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.zendevia.asyncmvp.core.Presenter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import junit.framework.Assert;

import org.json.JSONException;
import org.json.JSONObject;

import ru.valvonex.framework.R;
import ru.valvonex.framework.billing.PurchaseOption;
import ru.valvonex.framework.model.ContentPaidType;
import ru.valvonex.framework.model.IPurchaseItem;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.Copier;
import ru.valvonex.framework.utils.DateUtils;
import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.Jsoner;

public class ShortContentInfo extends BaseContentInfo implements Comparable<ShortContentInfo>, CustomCopieable<ShortContentInfo>
{
	/**
	 * Groups ContentPaidType values into named sets, so one class can be matched against any paid
	 * type it contains.
	 */
	public enum PaidClass
	{
		NONPAID(ContentPaidType.AVOD),
		SUBSCRIPTION(ContentPaidType.SVOD),
		BLOCKBUSTERS(ContentPaidType.TVOD, ContentPaidType.EST),
		PAID(ContentPaidType.SVOD, ContentPaidType.TVOD, ContentPaidType.EST),
		ALL(ContentPaidType.AVOD, ContentPaidType.SVOD, ContentPaidType.TVOD, ContentPaidType.EST);

		public ContentPaidType[] ContentPaidTypes;

		PaidClass(ContentPaidType... contentPaidTypes)
		{
			// Varargs with no arguments give an empty array, so this fails only when null is
			// passed explicitly.
			Assert.assertNotNull(contentPaidTypes);
			ContentPaidTypes = contentPaidTypes;
		}

		/**
		 * Linear scan with identity comparison, which is enough for enum constants; a null
		 * paidType never matches and gives false.
		 */
		public boolean hasPaidType(final ContentPaidType paidType)
		{
			boolean exist = false;
			for (ContentPaidType contentPaidType : ContentPaidTypes)
			{
				if (paidType == contentPaidType)
				{
					exist = true;
					break;
				}
			}

			return exist;
		}
	}

	private static final String BUDGET_MILLION = "budget_million";
	private static final String GROSS_WORLD_MILLION = "gross_world_million";
	private static final String COMPILATION_TITLE = "compilation_title";
	private static final String SYNOPSIS = "synopsis";
	private static final String BACKGROUND = "background";
	private static final String HRU = "hru";
	private static final String SUBTITLES = "subtitles";
	private static final String YEARS = "years";
	private static final String ADDITIONAL_DATA = "additional_data";
	private static final String HAS_CREATORS = "has_creators";
	private static final String SEASONS = "seasons";
	private static final String HAS_AWARDS = "has_awards";
	private static final String BRANDING = "branding";
	private static final String WATCH_DATE = "watch_date";
	private static final String HD_AVAILABLE = "hd_available";
	private static final String TOTAL_CONTENTS = "total_contents";
	private static final String SEASONS_COUNT = "seasons_count";
	private static final String HAS_REVIEWS = "has_reviews";
	private static final String SUBSITES_AVAILABILITY = "subsites_availability";
	private static final String SEASONS_CONTENT_TOTAL = "seasons_content_total";
	private static final String LOCALIZATIONS = "localizations";
	private static final String AVAILABLE_IN_COUNTRIES = "available_in_countries";
	private static final String POSTER_SUFFIX_TV = "/308x474/";

	/**
	 * Shared by all instances and filled on first use by getDefaultPosterSuffix.
	 */
	private static String POSTER_SUFFIX = null;

	@Value(jsonKey = SYNOPSIS)
	public String synopsis;

	@Value(jsonKey = SEASONS_CONTENT_TOTAL)
	public SeasonsContentTotal seasonsContentTotal;

	@Value(jsonKey = LOCALIZATIONS)
	public String[] localizations;

	/**
	 * Has no JSON key of its own: read parses it from the whole item object, and write merges it
	 * back into that object.
	 */
	@Value
	public CompilationInfo compilationInfo;

	@Value(jsonKey = BACKGROUND)
	public Background background;

	@Value(jsonKey = HRU)
	public String hru;

	@Value(jsonKey = SUBTITLES)
	public String[] subtitles;

	@Value(jsonKey = YEARS)
	public int[] years;

	@Value(jsonKey = ADDITIONAL_DATA)
	public AdditionalDataInfo[] additional_data;

	@Value(jsonKey = HAS_CREATORS)
	public boolean has_creators;

	@Value(jsonKey = SEASONS)
	public int[] seasons;

	@Value(jsonKey = HAS_AWARDS)
	public boolean has_awards;

	@Value(jsonKey = HAS_REVIEWS)
	public boolean has_reviews;

	/**
	 * Trimmed by two characters in read before getBudget formats it.
	 */
	@Value(jsonKey = BUDGET_MILLION)
	public String budget_million = null;

	@Value(jsonKey = GROSS_WORLD_MILLION)
	public String gross_world_million = null;

	@Value(jsonKey = COMPILATION_TITLE)
	public String compilation_title = null;

	@Value(jsonKey = WATCH_DATE)
	public String watch_date = null;

	@Value(jsonKey = HD_AVAILABLE)
	public boolean hd_available = false;

	@Value(jsonKey = TOTAL_CONTENTS)
	public int total_contents = 0;

	@Value(jsonKey = SEASONS_COUNT)
	public int seasons_count = 0;

	@Value(jsonKey = BRANDING)
	public Branding[] branding = null;

	@Value(jsonKey = SUBSITES_AVAILABILITY)
	public String[] subsites_availability = null;

	@Value(jsonKey = AVAILABLE_IN_COUNTRIES)
	public String[] available_in_countries = null;

	/**
	 * -1 means the item has no compilation; isCompilation and getContentId test against that
	 * value.
	 */
	@Value
	public int compilation = -1;

	@Value
	public int season = -1;

	@Value
	public int episode = -1;

	@Value
	public String titleString = "";

	@Value
	public int countSerialsLoad = 40;

	@Value
	public int currentStartSerial = -1;

	/**
	 * Set to the first entry of seasons by read and by copy(source).
	 */
	@Value
	public int currentLoadSeason = 0;

	@Value
	public boolean inQueue = false;

	@Value
	public MovieRecommendationInfo recommendationInfo;

	/**
	 * Milliseconds from Date.getTime, left at 0 when watch_date is missing or does not parse.
	 */
	@Value
	public long watchDateTimestamp = 0;

	@Value
	public String watchDateFormatted = null;

	/**
	 * First entry of branding, chosen in read.
	 */
	@Value
	public Branding brandingForUse = null;

	/**
	 * Full URL with suffix, from getPoster for a video or getThumb for a compilation.
	 */
	@Value
	public String poster;

	/**
	 * Builds a fresh instance and hands it together with this object to Copier.copy.
	 */
	public ShortContentInfo copy()
	{
		ShortContentInfo info = new ShortContentInfo();
		Copier.copy(info, this);
		return info;
	}

	public ShortContentInfo()
	{

	}

	/**
	 * Copies shared fields from the video and keeps the video itself. The poster is read once
	 * this.video is set, because getPoster reads video.poster.
	 */
	public ShortContentInfo(final Video video)
	{
		id = video.id;
		this.title = video.title;
		this.orig_title = video.orig_title;
		this.description = video.description;
		this.ivi_rating_10 = video.ivi_rating_10;
		this.kp_rating = video.kp_rating;
		this.imdb_rating = video.imdb_rating;

		titleString = video.title_string;
		episode = video.episode;

		duration_minutes = video.duration_minutes;
		compilation = video.compilation;
		content_paid_types = video.content_paid_types;
		unavailable_on_current_subsite = video.unavailable_on_current_subsite;
		fake = video.fake;
		preorderable = video.preorderable;
		kind = video.kind;
		isVideo = video.isVideo;
		airplay_availability = video.airplay_availability;
		restrict = video.restrict;

		this.video = video;
		this.poster = getPoster();
		productOptions = video.productOptions;

		// Fields not copied above keep their defaults; for example seasons stays null, so
		// hasSeasons returns false.
		needReload = true;
	}

	/**
	 * Reads the string resource only while the cache is empty, which needs Presenter.getInst() to
	 * hold an application context at the first call.
	 */
	private static String getDefaultPosterSuffix()
	{
		if (TextUtils.isEmpty(POSTER_SUFFIX))
		{
			POSTER_SUFFIX = Presenter.getInst().getApplicationContext().getString(R.string.poster_suffix);
		}
		return POSTER_SUFFIX;
	}

	@Override
	public void read(JsonableReader reader) throws JSONException
	{
		// The steps below use isVideo, content_paid_types, budget_million, watch_date, branding
		// and seasons, so they run after the base read has filled them.
		super.read(reader);

		// With AllFields set, none of the derived values below are recomputed and keep whatever
		// they held before.
		if (!reader.AllFields)
		{
			// Each falls back to -1 when its key is absent.
			compilation = reader.readInt("compilation", -1);
			season = reader.readInt("season", -1);
			episode = reader.readInt("episode", -1);
			final JSONObject json = reader.getData();
			if (isVideo)
			{
				// Parses the same JSON object as a Video and gives it this item's paid types;
				// poster comes after video is set because getPoster reads video.poster, and
				// episode is then replaced by the video's value.
				video = Jsoner.read(json, Video.class);
				video.content_paid_types = this.content_paid_types;
				poster = getPoster();
				episode = video.episode;
			}
			else
			{
				// Parses the object as a compilation, and fillFromComplation takes the poster from
				// its first thumbnail.
				compilationInfo = Jsoner.read(json, CompilationInfo.class);
				fillFromComplation(compilationInfo);
			}

			// Drops the last two characters: "1234" becomes "12", while strings of length 2 or
			// less stay as they are.
			if (budget_million != null && budget_million.length() > 2)
				budget_million = budget_million.substring(0, budget_million.length() - 2);

			if (gross_world_million != null && gross_world_million.length() > 2)
				gross_world_million = gross_world_million.substring(0, gross_world_million.length() - 2);

			// Cleared first so a value from an earlier read does not survive when watch_date is
			// now absent or unparsable.
			watchDateTimestamp = 0;
			watchDateFormatted = null;

			if (watch_date != null)
			{
				final Date date = DateUtils.parseIso8601Date(watch_date);
				if (date != null)
				{
					watchDateTimestamp = date.getTime();
					watchDateFormatted = DateUtils.formatLongDate(date);
				}
			}

			if (!ArrayUtils.isEmpty(branding))
			{
				brandingForUse = branding[0];
			}

			if (!ArrayUtils.isEmpty(seasons))
			{
				currentLoadSeason = seasons[0];
			}
		}
	}

	@Override
	public void write(JsonableWriter writer) throws JSONException
	{
		super.write(writer);

		// Mirrors read: the compilation fields are written into the same object instead of a
		// nested one.
		if (!writer.AllFields)
		{
			if (compilationInfo != null)
			{
				Jsoner.appendObject(writer.getData(), Jsoner.write(compilationInfo, false));
			}
		}
	}

	@Override
	public void copy(final ShortContentInfo source)
	{
		// Recomputes currentLoadSeason from this instance's seasons, the same rule read applies.
		if (!ArrayUtils.isEmpty(seasons))
		{
			currentLoadSeason = seasons[0];
		}
	}

	@Nullable
	public AdditionalDataInfo getTrailer()
	{
		if (additional_data != null)
		{
			for (AdditionalDataInfo data : additional_data)
			{
				if ("trailer".equals(data.data_type))
				{
					return data;
				}
			}
		}
		return null;
	}

	@Nullable
	public AdditionalDataInfo getTrailer(final int trailerId)
	{
		if (additional_data != null)
		{
			for (AdditionalDataInfo data : additional_data)
			{
				if ("trailer".equals(data.data_type) && data.additional_data_id == trailerId)
				{
					return data;
				}
			}
		}
		return null;
	}

	/**
	 * Never returns null: the result is an empty array when nothing matches, and trailers keep
	 * their order from additional_data.
	 */
	public AdditionalDataInfo[] getTrailers()
	{
		final Collection<AdditionalDataInfo> trailers = new ArrayList<>();
		if (additional_data != null)
		{
			for (final AdditionalDataInfo data : additional_data)
			{
				if ("trailer".equals(data.data_type))
				{
					trailers.add(data);
				}
			}
		}
		return trailers.toArray(new AdditionalDataInfo[trailers.size()]);
	}

	@Nullable
	public String getPosterOriginal()
	{
		final String poster = video != null && video.poster != null && !TextUtils.isEmpty(video.poster.path)
				? video.poster.path
				: null;

		return poster;
	}

	@Nullable
	public String getPoster()
	{
		return getPoster(getDefaultPosterSuffix());
	}

	@Nullable
	public String getPoster(final String suffix)
	{
		final String poster = getPosterOriginal();

		return poster != null ? poster + suffix : null;
	}

	@Nullable
	public String getThumbOriginal()
	{
		final String thumb;
		// Only the first thumbnail is tried; a null image or empty path gives null even if later
		// thumbnails exist.
		if (compilationInfo != null && !ArrayUtils.isEmpty(compilationInfo.thumbnails))
		{
			final Image image = compilationInfo.thumbnails[0];
			thumb = image != null && !TextUtils.isEmpty(image.path) ? image.path : null;
		}
		else
		{
			thumb = null;
		}
		return thumb;
	}

	@Nullable
	public String getThumb()
	{
		return getThumb(getDefaultPosterSuffix());
	}

	@Nullable
	public String getThumb(final String suffix)
	{
		final String thumb = getThumbOriginal();

		return thumb != null ? thumb + suffix : null;
	}

	@Nullable
	public String getPosterTv()
	{
		return getPoster(POSTER_SUFFIX_TV);
	}

	/**
	 * compilationInfo is assigned first because getThumb reads it to build the poster.
	 */
	public void fillFromComplation(final CompilationInfo info)
	{
		compilationInfo = info;
		poster = getThumb();
	}

	public String getNormalizedRatingIvi10()
	{
		return Video.normalizeFloat(ivi_rating_10);
	}

	public String getNormalizedRatingKp()
	{
		return Video.normalizeFloat(kp_rating);
	}

	public String getNormalizedRatingImdb()
	{
		return Video.normalizeFloat(imdb_rating);
	}

	public String getGrossWorld()
	{
		return gross_world_million != null ? "$" + gross_world_million + " млн" : null;
	}

	public String getBudget()
	{
		return budget_million != null ? "$" + budget_million + " млн" : null;
	}

	@Nullable
	public IPurchaseItem getProduct()
	{
		if (productOptions != null)
		{
			final PurchaseOption[] items = productOptions.purchase_options;

			if (!ArrayUtils.isEmpty(items))
			{
				return items[0];
			}
		}

		return null;
	}

	@Nullable
	public IPurchaseItem getProduct(final ContentPaidType paidType)
	{
		IPurchaseItem result = null;
		if (productOptions != null)
		{
			final PurchaseOption[] items = productOptions.purchase_options;

			if (!ArrayUtils.isEmpty(items))
			{
				for (final IPurchaseItem item : items)
				{
					if (paidType == item.getPaidType())
					{
						result = item;
						break;
					}
				}
			}
		}

		return result;
	}

	// Get the cheapest costs product
	@Nullable
	public IPurchaseItem getCheapestProduct()
	{
		if (productOptions != null)
		{
			final PurchaseOption[] items = productOptions.purchase_options;
			if (!ArrayUtils.isEmpty(items))
			{
				// Starts from the first item and replaces it only on a strictly lower price, so
				// ties keep the earlier item: prices 300, 100, 100 pick the second item.
				IPurchaseItem cheapestItem = items[0];
				for (int i = 1; i < items.length; i++)
				{
					if (items[i].getPrice() < cheapestItem.getPrice())
					{
						cheapestItem = items[i];
					}
				}
				return cheapestItem;
			}

		}

		return null;
	}

	public int getMinPrice()
	{
		// Gives 0 when getCheapestProduct returns null.
		final IPurchaseItem item = getCheapestProduct();

		return item != null ? item.getPrice() : 0;
	}

	public boolean isCompilation()
	{
		return compilation != -1;
	}

	public int getContentId()
	{
		// Uses the compilation id when one is set: id 10 with compilation 5 gives 5, while
		// compilation -1 gives 10.
		return !isCompilation() ? id : compilation;
	}

	public int getLastSeason()
	{
		// Takes the last element of seasons in the order received, or -1 when seasons is null or
		// empty.
		return !ArrayUtils.isEmpty(seasons) ? seasons[seasons.length - 1] : -1;
	}

	public boolean isLastSeason()
	{
		final int currentSeason = getCurrentSeason();

		// False for single videos and when no current season is known, even if getLastSeason also
		// returns -1.
		return !isVideo && currentSeason != -1 && currentSeason == getLastSeason();
	}

	public int getLastEpisode()
	{
		// Last element of the compilation's episodes, or -1 without compilationInfo or episodes.
		return (compilationInfo != null && !ArrayUtils.isEmpty(compilationInfo.episodes)) ? compilationInfo.episodes[compilationInfo.episodes.length - 1] : -1;
	}

	public boolean isLastEpisode()
	{
		final int currentEpisode = getCurrentVideoEpisode();

		return !isVideo && currentEpisode != -1 && currentEpisode == getLastEpisode();
	}

	public int getCurrentSeason()
	{
		// videoForPlayer takes precedence over video; -1 when neither is set, as in
		// getCurrentVideoEpisode.
		return videoForPlayer != null ? videoForPlayer.season : video != null ? video.season : -1;
	}

	public int getCurrentVideoEpisode()
	{
		return videoForPlayer != null ? videoForPlayer.episode : video != null ? video.episode : -1;
	}

	@Override
	public boolean equals(Object o)
	{
		// Two items with the same id are equal even when every other field differs.
		return o != null && (o instanceof ShortContentInfo) && ((ShortContentInfo)o).id == id;
	}

	@Override
	public int compareTo(ShortContentInfo other)
	{
		// Compares ids directly instead of subtracting them, so very large or negative ids cannot
		// overflow into the wrong sign.
		return other.id > id ? -1 : other.id == id ? 0 : 1;
	}

	public boolean hasSeasons()
	{
		// Requires both a positive seasons_count and a non-empty seasons array.
		return seasons_count > 0 && !ArrayUtils.isEmpty(seasons);
	}
}
