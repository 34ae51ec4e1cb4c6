/*
 * Parses one action header line of a dri file into a number, preamble, command name and action
 * type, and holds the fields that follow it as list elements. The file parser builds it from a '#'
 * line and adds each later field line to it. DrifaceCommand then asks it for a validator and a
 * transformer. The validator requires the metadata ACTION_ID to match the action's broad type and
 * every field's own check to pass. The transformer wraps the fields' key transformers together
 * with that validator.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ActionType;
import com.fenrilix.data.FieldValidator;
import com.fenrilix.data.ITransformer;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.StringConstantValidator;
import com.fenrilix.data.TransformerCollectionAllMustPass;
import com.fenrilix.data.ValidationException;
import com.fenrilix.data.ValidatorCollectionAllMustPass;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class DrifaceAction extends ArrayList<DrifaceField> implements IValidatorCreator, ITransformerCreator {
    protected final static Logger mLogger = Logger.getLogger(DrifaceAction.class.getName());
    int m_actionNumber;
    String m_commandName;
    DrifaceActionType m_type;
    DrifaceActionTypePreamble m_preamble;

    public enum DrifaceActionType{
        /**
         * Each action type exists in upper case and in mixed case, so valueOf accepts both
         * spellings; any other casing is rejected.
         */
        WRITE,Write,
        READ,Read,
        READONE,ReadOne,
        READANDDELETE,ReadAndDelete,
        DELETE,Delete,
        DELETEONE,DeleteOne
    }

    enum DrifaceActionTypePreamble{
        SEND,
        TOTALSENQUIRE,
        ENQUIRE,
        DELETE,
        Search,
        SEARCHFIRSTNEXT,
        TOTALSSEARCHFIRSTNEXT,
        SEARCHFIRSTLIVE,
        SEARCHFIRSTNEXTTRANS,
        TOTALSSEARCHFIRSTNEXTRAND
    }

    /**
     * Captures number, preamble, command name and action type; for example #3 SEND
     * table:action="Item:Write" yields 3, SEND, Item and Write, with the lazy command group
     * stopping at the first colon.
     */
    static Pattern regexPattern = Pattern.compile("#(\\d+?) (\\S+?) table:action=\"(\\S+?):(\\S+?)\"");

    DrifaceAction(String line) throws ParseException {
        line = line.trim();
        // The prefix is checked first because find() would otherwise accept a match starting later
        // in the line.
        if (!line.startsWith("#")) {
            throw new ParseException("expected line to start with '#' line=" + line);
        }

        Matcher matcher = regexPattern.matcher(line);
        if (!matcher.find()) {
            throw new ParseException("Failed to parse action line='" + line + "'");
        }

        String actionNumber = matcher.group(1);
        String preambleString = matcher.group(2);
        m_commandName = matcher.group(3);
        String typeString = matcher.group(4);

        mLogger.debug("parsed action start" +
                          " number=" + actionNumber +
                          "  preamble=" + preambleString +
                          "  table=" + m_commandName +
                          "  action=" + typeString
        );

        // valueOf needs the exact spelling, so an unknown preamble or action type ends
        // construction with IllegalArgumentException rather than ParseException.
        m_preamble = DrifaceActionTypePreamble.valueOf(preambleString);
        m_type = DrifaceActionType.valueOf(typeString); //TODO: refactor to remove IllegalArgumentException
        m_actionNumber = Integer.valueOf(actionNumber);
    }



    boolean isAOneCommand() {
        return isAOneCommand(m_type);
    }

    /**
     * Only the READONE and DELETEONE types, in either spelling, are single-record actions;
     * DrifaceCommand orders actions by this and DrifaceField uses it to decide whether a key field
     * with a default may be absent.
     */
    static boolean isAOneCommand(DrifaceActionType drifaceAction) {
        switch (drifaceAction) {
            case READONE:
            case ReadOne:
            case DELETEONE:
            case DeleteOne:
                return true;
        }

        return false;
    }

    /**
     * Folds both spellings and the single-record variants onto the four ActionType values, so
     * ReadOne and Read both give Read; the throw is reached only by a constant no case lists.
     */
    static ActionType getType(DrifaceActionType drifaceAction) {
        switch(drifaceAction){
            case READONE:
            case ReadOne:
            case READ:
            case Read:
                return ActionType.Read;

            case DELETEONE:
            case DeleteOne:
            case DELETE:
            case Delete:
                return ActionType.Delete;

            case READANDDELETE:
            case ReadAndDelete:
                return ActionType.ReadAndDelete;

            case WRITE:
            case Write:
                return ActionType.Write;

        }
        mLogger.error("Action type not handled in switch statement value=" + drifaceAction);
        throw new IllegalArgumentException("Action type not handled in switch statement value=" + drifaceAction);
    }

    /**
     * Works from the folded type, so DeleteOne gives Delete and then the string DELETE expected in
     * the ACTION_ID metadata.
     */
    static String getMetaActionTypeString(DrifaceActionType drifaceAction){
        switch(getType(drifaceAction)){
            case Read: return "READ";
            case Write: return "WRITE";
            case Delete: return "DELETE";
            case ReadAndDelete: return "READANDDELETE";
        }
        mLogger.error("Action type not handled in switch statement value=" + getType(drifaceAction));
        throw new IllegalArgumentException("Action type not handled in switch statement value=" + getType(drifaceAction));
    }

    @Override
    public IValidator getValidator() throws ValidationException {
        // The ACTION_ID metadata check goes in first, then each field's validator in field order,
        // and all of them must pass.
        ValidatorCollectionAllMustPass validators = new ValidatorCollectionAllMustPass();
        StringConstantValidator actionTypeValidator = new StringConstantValidator("ACTION_ID", getMetaActionTypeString(m_type), FieldValidator.FieldLocation.metadata);
        validators.add(actionTypeValidator);
        for(DrifaceField field:this){
            validators.add(field.getValidator());
        }

        return validators;
    }

    @Override
    public ITransformer getTransformer() throws ValidationException {
        TransformerCollectionAllMustPass fieldTransformers = new TransformerCollectionAllMustPass();
        // Fields without a key position give null and are left out, so the collection holds only
        // key field transformers, possibly none.
        ITransformer fieldTransformer = null;
        for(DrifaceField field:this){
            fieldTransformer = field.getTransformer();
            if(null != fieldTransformer){
                fieldTransformers.add(fieldTransformer);
            }
        }
        // The validator is built afresh here and passed in with the action number, command name
        // and raw action type.
        return new ActionTransformer(m_actionNumber,m_commandName,m_type,fieldTransformers, this.getValidator());
    }
}
