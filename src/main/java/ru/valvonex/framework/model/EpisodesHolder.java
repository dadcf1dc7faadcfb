/*
 * Keeps a growing array of loaded episodes for one piece of content and extends it forward or
 * backward through background AsyncTasks that call the supplied EpisodesLoader. Content with
 * seasons loads one whole season per request, and other content loads blocks of 20 episode
 * numbers. A request made while a load is running is queued, and each finished task replays one
 * queued request from onPostExecute, so only one task runs at a time. Each finished task merges
 * its result, recomputes the next and previous flags and notifies its listener.
 */
package ru.valvonex.framework.model;

import android.os.AsyncTask;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.Queue;

import junit.framework.Assert;

import org.apache.commons.collections4.iterators.ArrayIterator;
import org.apache.commons.collections4.iterators.EmptyIterator;

import ru.valvonex.framework.model.value.ShortContentInfo;
import ru.valvonex.framework.model.value.Video;
import ru.valvonex.framework.utils.ArrayUtils;
import ru.valvonex.framework.utils.L;

/**
 * Хранение загруженных эпизодов
 * Обеспечивает логику загрузки блоков последующих серий,
 */
public class EpisodesHolder implements EpisodesProvider, Iterable<Video> {

    /**
     * Получение списка эпизодов
     */
    public interface EpisodesLoader {
        /**
         * Called on a background thread; season is -1 for loads without a season. A null or empty
         * result counts as nothing loaded.
         */
        Video[] loadEpisodes(int contentId, int season, int fromEpisode, int toEpisode);
    }

    /**
     * Null until the first non-empty load; forward loads append blocks and backward loads prepend
     * them.
     */
    private Video[] mEpisodeVideos;

    /**
     * Both flags start true so the first load is allowed in either direction; tasks update them in
     * onPostExecute.
     */
    private boolean mHasNext = true;
    private boolean mHasPrev = true;
    /**
     * Set in onPreExecute and cleared in onPostExecute; while it is true, new load requests go to
     * mLoadTasks instead of starting.
     */
    private boolean mIsLoading = false;

    /**
     * Pending load requests in arrival order; each finished task polls and runs one of them.
     */
    private final Queue<Runnable> mLoadTasks = new LinkedList<>();
    private final ShortContentInfo mContentInfo;
    private final boolean mHasSeasons;
    private final EpisodesLoader mEpisodesLoader;

    public EpisodesHolder(ShortContentInfo shortContentInfo, EpisodesLoader episodesLoader) {
        Assert.assertNotNull("contentInfo == null : 4028818A52A1BBC40152A1BBC4BB0000", shortContentInfo);
        Assert.assertNotNull("episodesLoader == null : 4028818A52F94D370152F94D475A0001", episodesLoader);

        mContentInfo = shortContentInfo;

        // Season mode needs both a positive count and a non-empty seasons array; otherwise
        // episodes are loaded by number in blocks.
        mHasSeasons = shortContentInfo.seasons_count > 0 && !ArrayUtils.isEmpty(shortContentInfo.seasons);
        mEpisodesLoader = episodesLoader;
    }

    /**
     * @return список эпизодов пуст/не загружен
     */
    public boolean isEmpty() {
        return ArrayUtils.isEmpty(mEpisodeVideos);
    }

    public int getCount() {
        return mEpisodeVideos != null ? mEpisodeVideos.length : 0;
    }

    public Video getEpisodeVideo(int position) {
        return (mEpisodeVideos != null && position >= 0 && position < mEpisodeVideos.length) ? mEpisodeVideos[position] : null;
    }

    /**
     * Поиск позиции эпизода в текущем списке
     *
     * @param episodeVideo эпизод
     * @return позиция эпизода, -1 если не найден
     */
    public int indexOf(Video episodeVideo) {
        if (episodeVideo != null && !ArrayUtils.isEmpty(mEpisodeVideos)) {
            int i = 0;
            while (i < mEpisodeVideos.length) {
                // Matches by id, not by reference, so an equal episode from another load is found.
                if (mEpisodeVideos[i].id == episodeVideo.id) {
                    return i;
                }
                ++i;
            }
        }
        return -1;
    }

    /**
     * @return выполняется подгрузка/обработка эпизодов?
     */
    public boolean isLoading() {
        return mIsLoading;
    }

    @Override
    public ShortContentInfo getContentInfo() {
        return mContentInfo;
    }

    @Override
    public boolean hasNextEpisodes() {
        return mHasNext;
    }

    @Override
    public boolean hasPrevEpisodes() {
        return mHasPrev;
    }

    @Override
    public void loadNextEpisodes(OnEpisodesLoadListener listener) {
        dispatchLoadTask(true, listener);
    }

    @Override
    public void loadPrevEpisodes(OnEpisodesLoadListener listener) {
        dispatchLoadTask(false, listener);
    }

    @Override
    public Video getNextEpisode(boolean freeOnly) {
        // If there is no current player video, next starts true and the first episode (the first
        // free one when freeOnly) is returned. Otherwise the loop skips episodes until the current
        // id is seen and returns the first later match.
        if (!mContentInfo.isVideo) {
            boolean next = mContentInfo.videoForPlayer == null;
            if (!ArrayUtils.isEmpty(mEpisodeVideos)) {
                for (Video curVideo : mEpisodeVideos) {
                    if (!next) {
                        next = mContentInfo.videoForPlayer.id == curVideo.id;
                    } else {
                        if (!freeOnly || curVideo.isFree()) {
                            return curVideo;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Диспатчим таск на загрузку следующего/предыдущего блока
     *
     * @param listener слушатель
     * @param forward  направление загрузки
     */
    private void dispatchLoadTask(final boolean forward, final OnEpisodesLoadListener listener) {
        // Если не загружаем эпизоды - пробуем загрузить следующий блок сразу
        // иначе создаем таск
        if (!mIsLoading) {
            // Starts at once; the task's onPreExecute sets mIsLoading during execute, so later
            // calls are queued.
            load(forward, listener);
        } else {
            // Captures only direction and listener; the anchor episode is chosen when the task
            // runs, after earlier loads have changed mEpisodeVideos.
            mLoadTasks.add(new Runnable() {
                @Override
                public void run() {
                    load(forward, listener);
                }
            });
        }
    }

    /**
     * Загрузка следующего/предыдущего блока эпикзодов
     *
     * @param listener слушатель
     * @param forward  направление загрузки
     */
    private void load(boolean forward, OnEpisodesLoadListener listener) {
        final Video fromVideo;
        if (forward) {
            // отступаем на 1 назад от последнего закешированного эпизода
            // иначе если последний эпизод будет вырезан - потеряем "ту самую" серию
            if (!ArrayUtils.isEmpty(mEpisodeVideos)) {
                if (mEpisodeVideos.length > 1) {
                    fromVideo = mEpisodeVideos[mEpisodeVideos.length - 2];
                } else {
                    // With a single loaded episode, that episode itself is the anchor.
                    fromVideo = mEpisodeVideos[mEpisodeVideos.length - 1];
                }
            } else {
                fromVideo = null;
            }
        } else {
            // Backward loads anchor on the first loaded episode.
            fromVideo = !ArrayUtils.isEmpty(mEpisodeVideos)
                    ? mEpisodeVideos[0]
                    : null;
        }

        if (mHasSeasons) {
            // The first load starts from the player's current season or the first listed one;
            // later loads step one season number from the anchor's season.
            int season = fromVideo == null
                    ? (mContentInfo.videoForPlayer != null ? mContentInfo.videoForPlayer.season : mContentInfo.seasons[0])
                    : fromVideo.season + (forward ? 1 : -1);
            loadSeason(season, forward, listener);
        } else {
            if (fromVideo != null) {
                // Rounds the anchor down to its block start and moves one block: anchor 38 gives
                // 20, then 40 forward (episodes 40..59) or 0 backward (0..19).
                int lastFrom = fromVideo.episode - fromVideo.episode % EpisodesLoadTask.PACKAGE_SIZE;

                lastFrom += (forward ? 1 : -1) * EpisodesLoadTask.PACKAGE_SIZE;

                loadEpisodes(lastFrom, forward, listener);
            } else {
                // For the first load, takes the block holding the player's episode, e.g. 45 gives
                // 40..59, or 0..19 without a player video. It is marked forward so hasNext gets
                // computed.
                int fromEpisode = mContentInfo.videoForPlayer != null ? mContentInfo.videoForPlayer.episode : 0;
                fromEpisode -= fromEpisode % EpisodesLoadTask.PACKAGE_SIZE;
                loadEpisodes(fromEpisode, true, listener);
            }
        }
    }

    private void loadEpisodes(int from, boolean forward, OnEpisodesLoadListener listener) {
        new EpisodesLoadTask(from, forward, listener).execute();
    }

    private void loadSeason(int season, boolean forward, OnEpisodesLoadListener listener) {
        new SeasonLoadTask(season, forward, listener).execute();
    }

    @Override
    public Iterator<Video> iterator() {
        // An unloaded or empty list yields an empty iterator.
        return !ArrayUtils.isEmpty(mEpisodeVideos) ? new ArrayIterator<Video>(mEpisodeVideos) : EmptyIterator.<Video>emptyIterator();
    }

    /**
     * Таск загрузки эпизодов
     */
    private class EpisodesLoadTask extends AsyncTask<Void, Void, Video[]> {

        private static final int PACKAGE_SIZE = 20;

        private final int mFromEpisode;
        private final int mToEpisode;
        private final boolean mForward;
        private final OnEpisodesLoadListener mListener;

        public EpisodesLoadTask(int fromEpisode, boolean forward, OnEpisodesLoadListener listener) {
            mFromEpisode = fromEpisode;
            // Inclusive end, e.g. a start of 40 gives 59.
            mToEpisode = mFromEpisode + PACKAGE_SIZE - 1;
            mForward = forward;

            mListener = listener;
        }

        @Override
        protected void onPreExecute() {
            // Enforces one running task at a time; queued requests rely on mIsLoading being
            // cleared before they run.
            Assert.assertFalse("mIsLoading == true : 4028818A52A1BBC40152A21500850001", mIsLoading);
            mIsLoading = true;
        }

        @Override
        protected Video[] doInBackground(Void... voids) {
            // Loader exceptions are logged and turned into a null result, which onPostExecute
            // handles like an empty block.
            try {
                // -1: загрузка без привязки к сезону
                return mEpisodesLoader.loadEpisodes(mContentInfo.getContentId(), -1, mFromEpisode, mToEpisode);
            } catch (Exception e) {
                L.e(e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(Video[] videos) {
            boolean isChanged = false;

            // A null or empty result leaves the list unchanged.
            if (!ArrayUtils.isEmpty(videos)) {
                // Сохраняем загруженные эпизоды
                mEpisodeVideos = mForward
                        ? ArrayUtils.concat(mEpisodeVideos, videos)
                        : ArrayUtils.concat(videos, mEpisodeVideos);

                isChanged = true;
            }

            // Backward loads keep the old hasNext. hasPrev is recomputed after the merge, so it
            // sees the new first episode.
            final boolean hasNext = mForward ? getHasNext(videos) : mHasNext;
            final boolean hasPrev = getHasPrev(videos);

            // isChanged ends up true if episodes were added or either flag changed.
            if (mHasNext != hasNext || mHasPrev != hasPrev) {
                mHasNext = hasNext;
                mHasPrev = hasPrev;

                isChanged = true;
            }

            // The listener runs while mIsLoading is still true, so any load it requests is queued
            // rather than started.
            if (mListener != null)
                mListener.onEpisodesLoadFinished(isChanged);

            // Must be cleared before the queued task runs, or that task's onPreExecute assertion
            // fails.
            mIsLoading = false;

            // смотрим есть ли таск на подгрузку новой пачки
            final Runnable nextTask = mLoadTasks.poll();
            if (nextTask != null) {
                nextTask.run();
            }
        }

        protected boolean getHasNext(Video[] loadedVideos) {
            // A full block means more may follow. A start of 0 needs 19 results because episode 0
            // is not counted, and a start of 40 needs 20.
            return !ArrayUtils.isEmpty(loadedVideos) && loadedVideos.length >= mToEpisode - Math.max(mFromEpisode, 1) + 1;
        }

        protected boolean getHasPrev(Video[] loadedVideos) {
            // Depends only on the merged list: earlier episodes exist while the first loaded
            // episode number is above 1.
            return !ArrayUtils.isEmpty(mEpisodeVideos) && mEpisodeVideos[0].episode > 1;
        }
    }

    private class SeasonLoadTask extends EpisodesLoadTask {

        private static final int LOAD_ALL_TO = -1;

        private final int mSeason;

        public SeasonLoadTask(int season, boolean forward, OnEpisodesLoadListener listener) {
            // The base range fields are unused here, because doInBackground, getHasNext and
            // getHasPrev are all overridden.
            super(0, forward, listener);
            mSeason = season;
        }

        @Override
        protected Video[] doInBackground(Void... voids) {
            try {
                // The upper bound is the season's total when it is known and positive; otherwise
                // -1 loads the whole season.
                final int to = mContentInfo.seasonsContentTotal != null
                        ? mContentInfo.seasonsContentTotal.getSeasonContentTotal(mSeason)
                        : LOAD_ALL_TO;

                return mEpisodesLoader.loadEpisodes(mContentInfo.id, mSeason, 0,  to > 0 ? to : LOAD_ALL_TO);
            } catch (Exception e) {
                L.e(e);
            }
            return null;
        }

        @Override
        protected boolean getHasNext(Video[] loadedVideos) {
            // More seasons follow unless this one is the last listed, whatever was returned.
            return !ArrayUtils.isEmpty(mContentInfo.seasons) && mSeason < mContentInfo.seasons[mContentInfo.seasons.length - 1];
        }

        @Override
        protected boolean getHasPrev(Video[] loadedVideos) {
            // Earlier seasons exist while the first loaded episode is not from the first listed
            // season.
            return !ArrayUtils.isEmpty(mEpisodeVideos)
                    && !ArrayUtils.isEmpty(mContentInfo.seasons)
                    && mEpisodeVideos[0].season != mContentInfo.seasons[0];
        }
    }
}
