package ru.valvonex.framework.media.base;

import java.util.List;
import java.util.Map;

import ru.valvonex.framework.model.value.ContentQuality;
import ru.valvonex.framework.model.value.MediaFormat;
import ru.valvonex.framework.model.value.VersionInfo;

/**
 * Filters content formats according to a priority order and groups the ones that remain by
 * quality.
 */
public interface MediaFilter<F extends ContentFormatBased> {
    // вернет карту отфильтрованных форматов (вида качество / отфильтрованный список форматов каждого качества)
    Map<ContentQuality, List<F>> filter(VersionInfo versionInfo, F[] formats,  // форматы для фильтрации
                                        Class<? extends MediaFormat>... priorities);  // типы форматов в приоритетном порядке фильтрации
}
