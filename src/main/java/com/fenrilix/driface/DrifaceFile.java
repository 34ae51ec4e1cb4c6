/*
 * Reads dri files, either one file or each .dri file in a directory, and registers a validator and
 * transformer for each under a key built from the scale type and version in the file's header
 * comments. A full load parses every action and field line and groups actions into DrifaceCommand
 * objects by command name. A scan stops at the first command line and registers a DrifaceFileProxy
 * for the same key instead. Header comments are read only before the first command, and a file
 * lacking scale type or version is skipped.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ITransformer;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.ScaleTransformerBase;
import com.fenrilix.data.ScaleValidatorBase;
import com.fenrilix.data.ScaleVersionMapKey;
import com.fenrilix.data.Transformer;
import com.fenrilix.data.ValidationException;
import com.fenrilix.data.Validator;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.FilenameUtils;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class DrifaceFile implements IValidatorCreator, ITransformerCreator {
    protected final static Logger mLogger = Logger.getLogger(DrifaceFile.class.getName());

    /**
     * Keyed by the command name from each action line, so several actions with one command name
     * share an entry; HashMap iteration order is not fixed.
     */
    private Map<String, DrifaceCommand> commandList = new HashMap<>();
    String scaleType;
    String scaleVersion;
    Date generationDate = null;
    /**
     * Set by the first '#' line; after that, comment lines are ignored and, when only scanning,
     * reading stops.
     */
    private boolean m_foundFirstCommand = false;
    private boolean loadFully = false;

    // matches the "Scale:" and "Generated:" header comments of a dri file
    static Pattern regexPattern = Pattern.compile(" *\\/\\/ *(Scale: *(?<type1>\\S* *)(?<type2>Series)? *(\\S*?)(?<version>[\\d\\.]+))?((Generated: *)(?<day>\\d*)\\/(?<month>\\d*)\\/(?<year>\\d*))?(?<drifile>.*File:)?");

    static {
        //configure log4j from a local properties file
        try {
            // Looks for resources/log4j.properties relative to the working directory and falls
            // back to log4j.properties there; configureAndWatch also rereads the file when it
            // changes.
            File log4jconf = new File("resources/log4j.properties");
            if (!log4jconf.exists()) {
                log4jconf = new File("log4j.properties");
            }
            PropertyConfigurator.configureAndWatch(log4jconf.getAbsolutePath());
        } catch (Exception ex) {
            //ignore, log4j may already be configured
        }

    }

    public static void main(String[] args) {
        // Takes a file or directory path as the first argument and always loads fully.
        registerDrifaces(new File(args[0]), true);
    }

    public static void registerDrifaces(File fileInfo, boolean loadFully) {
        try {
            // Only regular files whose extension reads DRI in any letter case are parsed,
            // subdirectories are not entered, and a failure in one file is logged without stopping
            // the rest.
            if (fileInfo.isDirectory()) {
                String path = fileInfo.getAbsolutePath();
                File[] files = fileInfo.listFiles();
                for (int i = 0; i < files.length; i++) {
                    fileInfo = files[i];
                    if (fileInfo.isFile()) {
                        if ("DRI".equals(FilenameUtils.getExtension(fileInfo.getName()).toUpperCase())) {
                            try {
                                parseAndRegisterFile(fileInfo, loadFully);
                            } catch (Throwable ex) {
                                mLogger.error("exception while parsing file = " + fileInfo.getAbsolutePath(), ex);
                            }
                        }
                    }
                }

                mLogger.debug("                           ");
                mLogger.info("Completed " + (loadFully ? "parsing" : "scanning") + " of all files in directory '" + path + "'");
                if (loadFully) {
                    mLogger.info("Number of distinct ranges created = " + DrifaceRange.getValidatorCount());
                }
                mLogger.info("===========================");

            } else {
                // A single path is parsed whatever its extension.
                parseAndRegisterFile(fileInfo, loadFully);
            }
        } catch (Throwable ex) {
            mLogger.error("exception while parsing file = " + fileInfo.getAbsolutePath(), ex);
        }
    }


    private static void parseAndRegisterFile(File fileInfo, boolean loadFully) throws ValidationException, IOException {
        DrifaceFile driFile = new DrifaceFile(fileInfo, loadFully);
        // Registration needs both scale type and version from the header; without them the file is
        // logged and skipped.
        if (null == driFile.scaleType || null == driFile.scaleVersion) {
            mLogger.error("skipping registration of driface file '" + fileInfo.getAbsolutePath() + "' cannot determine what scale type & version it is for.");
            mLogger.debug("===========================");
        } else {
            //only build the full validators and transformers when loading fully, otherwise register a proxy
            if (loadFully) {
                Validator.register(driFile.getScale(), driFile.getValidator());
                Transformer.register(driFile.getScale(), driFile.getTransformer());
            } else {
                // One proxy object, holding the scale key and the file, is registered as both
                // validator and transformer.
                DrifaceFileProxy loader = new DrifaceFileProxy(driFile.getScale(), fileInfo);
                Validator.register(driFile.getScale(), loader);
                Transformer.register(driFile.getScale(), loader);
            }
        }
    }

    public DrifaceFile(File sourceFile, boolean loadFully) throws ValidationException, IOException {
        this.loadFully = loadFully;
        Scanner scanner = new Scanner(sourceFile);
        try {
            DrifaceAction currentAction = null;
            while (scanner.hasNextLine()) {
                // The check runs before reading, so in scan mode the loop ends right after the
                // first command line has been processed.
                if (!loadFully && m_foundFirstCommand) {
                    break;//when only scanning, stop once the first command is reached
                }

                String line = scanner.nextLine();
                // Lines are trimmed first, so indented comment, command and field lines are
                // recognised by their first character.
                currentAction = processLine(currentAction, line.trim());
            }

            // The last action has no following '#' line to log its end, so it is logged here; in
            // scan mode currentAction is null and nothing is logged.
            if (null != currentAction) {
                mLogger.debug("ended parsing of action" +
                                  " command=" + currentAction.m_commandName +
                                  "  action=" + currentAction.m_type +
                                  "  fieldCount=" + currentAction.size()
                );
            }

            mLogger.info("completed parsing of file '" + sourceFile.getAbsolutePath() + "'   scaleType=" + scaleType + "   scaleVersion=" + scaleVersion +
                             "   commandCount=" + commandList.size() 
            );
            mLogger.debug("===========================");

        } finally {
            scanner.close();
        }
    }

    private void processComment(String line) {
        // Non-matching lines are ignored, and a line with File: after the comment marker is
        // skipped before any other group is read.
        Matcher matcher = regexPattern.matcher(line);
        if (!matcher.find()) {
            return;
        }

        if (null != matcher.group("drifile")) {
            return;
        }

        String scaleType = null;
        // With Series present, type1 keeps its trailing spaces and is joined untrimmed, so Foo
        // plus Series gives Foo Series; without Series, type1 is trimmed.
        if (null == matcher.group("type2")) {
            if (null != matcher.group("type1")) {
                scaleType = matcher.group("type1").trim();
            }
        } else {
            scaleType = matcher.group("type1") + matcher.group("type2");
        }

        String scaleVersion = matcher.group("version");

        String day = matcher.group("day");
        String month = matcher.group("month");
        String year = matcher.group("year");

        // Only the first line with a version sets the scale and only the first dated line sets the
        // date; because of the else, a line carrying both sets only the scale.
        if (null != scaleVersion && null == this.scaleType) {
            mLogger.debug("parsed file comment scaleType=" + scaleType + " scaleVersion=" + scaleVersion);
            this.scaleType = scaleType;
            this.scaleVersion = scaleVersion;
        } else if (null != year && null == generationDate) {
            mLogger.debug("parsed file comment date=" + day + "\\" + month + "\\" + year);
            // This Date constructor takes years since 1900 and zero-based months, hence the two
            // adjustments, and uses the local time zone.
            generationDate = new Date(Integer.valueOf(year) - 1900, Integer.valueOf(month) - 1, Integer.valueOf(day));
        }
    }

    private DrifaceAction processLine(DrifaceAction currentAction, String line) throws ValidationException {
        // Blank lines leave the current action unchanged.
        if (line.length() == 0) {
            return currentAction;
        }

        // Lines starting with / are comments and are read as header comments only before the first
        // command.
        if (line.startsWith("/")) {
            if (!m_foundFirstCommand) {
                processComment(line);
            }
        } else if (line.startsWith("#")) {
            m_foundFirstCommand = true;
            if (!loadFully) {
                // Returning null leaves no current action, and the constructor's loop stops on its
                // next check.
                return null;//stop here if only reading up to the first command
            }

            if (null != currentAction) {
                mLogger.debug("ended parsing of action" +
                                  " command=" + currentAction.m_commandName +
                                  "  action=" + currentAction.m_type +
                                  "  fieldCount=" + currentAction.size()
                );
            }
            currentAction = new DrifaceAction(line);

            // A new action joins the command already holding its name or starts one, so Read and
            // Write actions for one command end up together.
            DrifaceCommand currentCommand = commandList.get(currentAction.m_commandName);
            if (null == currentCommand) {
                currentCommand = new DrifaceCommand(currentAction.m_commandName);
                currentCommand.add(currentAction);
                commandList.put(currentCommand.getCommandName(), currentCommand);
            } else {
                currentCommand.add(currentAction);
            }

        } else {
            //field line, not command line.
            currentAction.add(new DrifaceField(currentAction, line));
        }

        return currentAction;
    }

    @Override
    public IValidator getValidator() throws ValidationException {
        // Each command name maps to that command's any-can-pass validator, and the map is wrapped
        // under this file's scale key.
        Map<String, IValidator> validators = new HashMap<>();
        for (Map.Entry<String, DrifaceCommand> commandEntry : commandList.entrySet()) {
            validators.put(commandEntry.getKey(), commandEntry.getValue().getValidator());
        }
        return new ScaleValidatorBase(getScale(), validators);
    }

    @Override
    public ITransformer getTransformer() throws ValidationException {
        Map<String, ITransformer> transformers = new HashMap<>();
        for (Map.Entry<String, DrifaceCommand> commandEntry : commandList.entrySet()) {
            transformers.put(commandEntry.getKey(), commandEntry.getValue().getTransformer());
        }
        return new ScaleTransformerBase(getScale(), transformers);
    }

    private ScaleVersionMapKey getScale() {
        // Builds a new key on every call from the header's scale type and version, with the flag
        // set to true.
        return new ScaleVersionMapKey(scaleType, scaleVersion, true);
    }
}
