/*
 * Builds one command registry per scale machine type and looks up service-port commands by name
 * and action, or by a record's metadata. Each registry maps a command name to a pair holding an
 * optional read command and an optional write command. The registries are subclasses whose
 * constructors fill the map through put, and Java runs the superclass constructor first, so the
 * Common entries are added before the M, M2 or IM ones. Three static registries are built when the
 * class loads, and getCommandList returns one of them. A lookup flows from get(Record) to
 * get(name, action) to get(name).
 */
package com.fenrilix.scaledriver;

import com.fenrilix.mxi.ws.router.Metadata;
import com.fenrilix.mxi.ws.router.Record;
import com.fenrilix.scaledriver.MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

import static com.fenrilix.scaledriver.MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND.*;

public class MSeriesServicePortCommands   {

    protected static final Logger mLogger = Logger.getLogger(MSeriesServicePortCommands.class.getName());

    /**
     * Keyed by each pair's name. ConcurrentHashMap rejects null keys, so a pair built with both
     * commands null has no name and cannot be put.
     */
    private Map<String, CommandReadWritePair> commands = new ConcurrentHashMap<String, CommandReadWritePair>();

    /**
     * Holds the read side and the write side of one named command. Either side may be null.
     */
    public static class CommandReadWritePair {
        String name;
        MSeriesServicePortCommand readCommand = null;
        MSeriesServicePortCommand writeCommand = null;

        /**
         * Each non-null argument must have the direction that matches its slot, or the constructor
         * throws IllegalArgumentException. The name comes from the read command when one is given
         * and otherwise from the write command.
         */
        public CommandReadWritePair
                (MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND readCommand,
                 MSeriesServicePortCommand.MSERIES_SERVICE_PORT_COMMAND writeCommand) {
            if(null != readCommand) {
                this.name = readCommand.getNameWithoutPrefix();
                // The direction check runs after the name is set but before the command is stored.
                // A mismatch therefore aborts construction, and no pair is registered.
                if(StringCommand.DIRECTION.Read != readCommand.getDirection()) {
                    throw new IllegalArgumentException("Command '"+readCommand+"' has direction="+
                            readCommand.getDirection() +" but has been specified as a "+
                            StringCommand.DIRECTION.Read+" command in the pair.");
                }
                // Each registered pair gets its own MSeriesServicePortCommand built from the enum
                // constant.
                this.readCommand = new MSeriesServicePortCommand(readCommand);
            }
            if(null != writeCommand) {
                // When both sides are given, the key comes from the read command, and the write
                // command's name is never compared with it.
                if(null == name) {
                    name = writeCommand.getNameWithoutPrefix();
                }
                if(StringCommand.DIRECTION.Write != writeCommand.getDirection()) {
                    throw new IllegalArgumentException("Command '"+writeCommand+"' has direction="+
                            writeCommand.getDirection() +" but has been specified as a "+
                            StringCommand.DIRECTION.Write+" command in the pair.");
                }
                this.writeCommand = new MSeriesServicePortCommand(writeCommand);
            }
        }
    }

    /**
     * A pair whose name is already present replaces the old one, and the replaced pair is
     * returned. Later puts in a subclass constructor therefore override earlier ones with the same
     * name.
     */
    protected CommandReadWritePair put(CommandReadWritePair command) {
        return commands.put(command.name, command);
    }

    /**
     * Returns the Read/Write command pair associated with the given name.
     * @param name
     * @return
     */
    public CommandReadWritePair get(String name) {
        return commands.get(name);
    }

    /**
     * Returns the MSeriesServicePortCommand for read or write associated with the given name.
     * @param commandName
     * @param actionName
     * @return
     */
    public MSeriesServicePortCommand get(String commandName, String actionName) {
        // An unknown name yields null here and, in turn, null from this method.
        CommandReadWritePair commandPair = get(commandName);
        if(null == commandPair) {
            return null;
        }
        MSeriesServicePortCommand command = null;
        // The action must be exactly "READ" or "WRITE", case-sensitive. Any other value, or a
        // missing side, leaves the result null. For example, asking for BLEEP's name with "READ"
        // returns null because BLEEP is registered as write-only.
        if("READ".equals(actionName)) {
            command = commandPair.readCommand;
        }
        else if("WRITE".equals(actionName)) {
            command = commandPair.writeCommand;
        }
        return command;
    }

    /**
     * Given a record with TABLE_ID attribute and values in ACTION_ID
     * return the associated MSERIES_SERVICE_PORT_COMMAND
     *
     * A response record will normally have "TABLE_ID' and 'ACTION_ID" attributes.
     *
     * @param record
     * @return
     * @throws IllegalArgumentException
     */
    public MSeriesServicePortCommand get(Record record) throws IllegalArgumentException {
        Metadata metadata = record.getMetadata();
        // TABLE_ID supplies the command name and ACTION_ID supplies the READ or WRITE action used
        // by get(name, action).
        String commandName = metadata.getValueString("TABLE_ID");
        String actionName  = metadata.getValueString("ACTION_ID");

        MSeriesServicePortCommand command = this.get(commandName, actionName);
        // Every miss is reported the same way: an unknown name, an unknown action, or a side
        // absent from the pair. The message carries both values.
        if(null == command) {
            throw new IllegalArgumentException("unsupported command_name="+commandName+" action_id="+actionName);
        }

        return command;
    }


    /**
     * Registry for M machines: all Common entries plus two write-only commands.
     */
    private static class MSeriesServicePortCommandsM extends MSeriesServicePortCommandsCommon {
        MSeriesServicePortCommandsM() {
            // WRITE ONLY COMMANDS
            put(new CommandReadWritePair(null, REBOOTNARROW));
            put(new CommandReadWritePair(null, WRITE_MAC));
        }
    }
    /**
     * Registry for M2 machines: everything in M plus the display bitmap write command.
     */
    private static class MSeriesServicePortCommandsM2 extends MSeriesServicePortCommandsM {
        MSeriesServicePortCommandsM2() {
            // TODO figure where this command belongs.
            put(new CommandReadWritePair(null, MSERIES_SERVICE_PORT_COMMAND.SENDM2DISPLAYBMP));
        }
    }
    /**
     * Registry for IM machines: the Common entries plus the display bitmap command, without M's
     * REBOOTNARROW and WRITE_MAC.
     */
    private static class MSeriesServicePortCommandsIM extends MSeriesServicePortCommandsCommon {
        MSeriesServicePortCommandsIM() {
            put(new CommandReadWritePair(null, MSERIES_SERVICE_PORT_COMMAND.SENDM2DISPLAYBMP));
        }
    }

    /**
     * Base table shared by all three registries. Because it runs first in every constructor chain,
     * each registry contains all of these entries.
     */
    private static class MSeriesServicePortCommandsCommon extends MSeriesServicePortCommands {
        MSeriesServicePortCommandsCommon() {
            // DIRECT COMMANDS
            // NOT HANDLED IN LOOOKUP TABLE, ONLY SUPPORT WRITE
            put(new CommandReadWritePair(null, CONNECT));
            put(new CommandReadWritePair(null, CLOSE));

            // SIMPLE READ ONLY COMMANDS sent by the PC and responded to by the scale.
            put(new CommandReadWritePair(ENQBOOT, null));
            put(new CommandReadWritePair(CPUTYPE, null));
            put(new CommandReadWritePair(MEMTEST, null));
            put(new CommandReadWritePair(PLUTEST, null));
            put(new CommandReadWritePair(LIVETEST, null));
            put(new CommandReadWritePair(AUDITTEST, null));
            put(new CommandReadWritePair(PROPERTY, null));
            put(new CommandReadWritePair(HISTORY, null));

            // Reboot variants are write-only, so a READ lookup on them fails.
            put(new CommandReadWritePair(null, REBOOTWARM));
            put(new CommandReadWritePair(null, REBOOTCOLD));
            put(new CommandReadWritePair(null, REBOOTFACTORY));

            // Must be followed by command all on one line to change
            // the IP address.
            put(new CommandReadWritePair(null, WRITE_IP));

            // This is the only pair in the Common table with both sides set. It is keyed under the
            // read command's name, so both READ and WRITE lookups use that one name.
            put(new CommandReadWritePair
                    ( MSERIES_SERVICE_PORT_COMMAND.READ_CONFIGURATION
                    , MSERIES_SERVICE_PORT_COMMAND.WRITE_CONFIGURATION));
            // Sets the scale's date and time. Like most entries here it is write-only.
            put(new CommandReadWritePair(null, WRITE_DATETIME));
            // NOTE this does not return the normal "RST BEGUP" response. It
            // returns "RST ALERTNRP"
            put(new CommandReadWritePair(null, DOAUTOCONF));
            put(new CommandReadWritePair(null, REMOTEENTER));
            put(new CommandReadWritePair(DISPFRAME, null));
            put(new CommandReadWritePair(DSPBMP, null));
            put(new CommandReadWritePair(READ_ASYNC_COMMAND, null));
            put(new CommandReadWritePair(null, REMOTELEAVE));
            put(new CommandReadWritePair(null, WRITE_KEYSTROKE));
            put(new CommandReadWritePair(null, WTCHANGE));
            put(new CommandReadWritePair(null, BLEEP));

            // FILENAME zero terminated value up to ~25 chars depending on OS
            // It is a timestamp of the source code used to build the scale.
            // Not sent by IM device.
            put(new CommandReadWritePair(null, FILENAME));
            put
                    (
                            new CommandReadWritePair
                                    (
                                            READ_OPERATING_MODE
                                            , null
                                    )
                    );
            // The log reads are read-only entries, so only READ lookups succeed for them.
            put(new CommandReadWritePair(READ_SYSTEMLOG, null));
            put(new CommandReadWritePair(READ_KEYLOG, null));
            put(new CommandReadWritePair(READ_COMMSLOG, null));
            put(new CommandReadWritePair(READ_ALLLOGS, null));
            put(new CommandReadWritePair(READ_AD_FILE, null));
            put(new CommandReadWritePair(READ_OTHERINTERFACEIP, null));
            put(new CommandReadWritePair(null, KEYRELEASE));
            put(new CommandReadWritePair(null, MSERIES_SERVICE_PORT_COMMAND.EXTRADEBUG));
            put(new CommandReadWritePair(null, MSERIES_SERVICE_PORT_COMMAND.NOEXTRADEBUG));
            put(new CommandReadWritePair(null, MSERIES_SERVICE_PORT_COMMAND.SENDLABELBMP));
            put(new CommandReadWritePair(null, MSERIES_SERVICE_PORT_COMMAND.SENDRECEIPTBMP));
            // COMPILE_DATE is registered on the read side, unlike FILENAME above, which is
            // write-only.
            put(new CommandReadWritePair(MSERIES_SERVICE_PORT_COMMAND.COMPILE_DATE, null));
        }
    }

    /**
     * The registries are built eagerly during class initialisation, and the same instances are
     * returned to every caller. An exception from a pair constructor here would make the class
     * fail to initialise.
     */
    private static final MSeriesServicePortCommands g_mCommands   = new MSeriesServicePortCommandsM();
    private static final MSeriesServicePortCommands g_m2Commands  = new MSeriesServicePortCommandsM2();
    private static final MSeriesServicePortCommands g_ImCommands  = new MSeriesServicePortCommandsIM();

    /**
     *
     * @param machineType - m, m2/IM2, or im/IMAgilis
     * @return MSeriesServicePortCommands commands
     */
    public static MSeriesServicePortCommands getCommandList
    (MachineType machineType) throws UnsupportedScaleException {

        MSeriesServicePortCommands list = null;
        // Switching on a null machineType throws NullPointerException before any case is reached.
        switch(machineType) {
            case M:
                list = g_mCommands;
                break;
            case M2:
                list = g_m2Commands;
                break;
            case IM:
                list = g_ImCommands;
                break;
            // Any MachineType constant other than M, M2 or IM is logged at error level and then
            // rejected with UnsupportedScaleException.
            default:
                String message = "unsupported machine type ("+machineType+") in getCommandList";
                mLogger.error(message);
                throw new UnsupportedScaleException(message);
        }

        return list;
    }
}
