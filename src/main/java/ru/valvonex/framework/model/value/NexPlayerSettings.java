/*
 * Holds player settings: a property list, a renderer mode, five integer log levels and a VM
 * logging flag, each tied by @Value to a JSON key. The read hooks for JSON and for the
 * serializable format do no reading of their own. Each one only passes the current log levels
 * through filterLogLevels. Both write hooks do nothing.
 */
package ru.valvonex.framework.model.value;

import org.json.JSONException;

import ru.valvonex.framework.utils.JsonableReader;
import ru.valvonex.framework.utils.JsonableWriter;
import ru.valvonex.framework.utils.NexPlayerUtils;
import ru.valvonex.framework.utils.SerializableReader;
import ru.valvonex.framework.utils.SerializableWriter;

public class NexPlayerSettings extends BaseValue implements CustomJsonable, CustomSerializable {

    private static final String PROPERTIES = "properties";
    private static final String RENDERER = "renderer";
    private static final String AL_FACTORY_LOG = "alFactoryLog";
    private static final String PLAYER_LOG = "playerLog";
    private static final String CODEC_LOG = "codecLog";
    private static final String RENDERER_LOG = "rendererLog";
    private static final String PROTOCOL_LOG = "protocolLog";
    private static final String VM_LOG = "vmLog";

    @Value(jsonKey = PROPERTIES) public NexPlayerProperty[] properties;
    /**
     * The default is whatever getDefault returns for the first constant of NexPlayerRendererMode,
     * so reordering that enum's constants can change this default.
     */
    @Value(jsonKey = RENDERER) public NexPlayerRendererMode renderer = NexPlayerRendererMode.values()[0].getDefault();

    @Value(jsonKey = AL_FACTORY_LOG) public int alFactoryLogLevel = 0;
    @Value(jsonKey = PLAYER_LOG) public int playerLogLevel = 0;
    /**
     * Unlike the other three integer levels, the codec and renderer levels start at -1 rather than
     * 0.
     */
    @Value(jsonKey = CODEC_LOG) public int codecLogLevel = -1;
    @Value(jsonKey = RENDERER_LOG) public int rendererLogLevel = -1;
    @Value(jsonKey = PROTOCOL_LOG) public int protocolLogLevel = 0;

    @Value(jsonKey = VM_LOG) public boolean vmLogEnabled = false;


    @SuppressWarnings("RedundantThrows")
    @Override
    public void read(final JsonableReader reader) throws JSONException {
        filterLogLevels();
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public void write(final JsonableWriter writer) throws JSONException {
        // Do nothing
    }

    @Override
    public void read(final SerializableReader reader) {
        filterLogLevels();
    }

    @Override
    public void write(final SerializableWriter writer) {
        // Do nothing
    }

    /**
     * Replaces each of the five integer levels with NexPlayerUtils.filterLogLevel of its current
     * value; vmLogEnabled, renderer and properties are not touched. Both read hooks call this, so
     * a read in either format ends with levels that have passed through the same filter.
     */
    private void filterLogLevels() {
        alFactoryLogLevel = NexPlayerUtils.filterLogLevel(alFactoryLogLevel);
        playerLogLevel = NexPlayerUtils.filterLogLevel(playerLogLevel);
        codecLogLevel = NexPlayerUtils.filterLogLevel(codecLogLevel);
        rendererLogLevel = NexPlayerUtils.filterLogLevel(rendererLogLevel);
        protocolLogLevel = NexPlayerUtils.filterLogLevel(protocolLogLevel);
    }
}
