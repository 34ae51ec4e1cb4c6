/*
 * Renames an instruction's ACTION_ID metadata to a fixed action type when a validator accepts it,
 * then optionally passes it to a chained field transformer; a rejection returns it unchanged with
 * didTransformation false.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ITransformer;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.ValidationException;
import com.fenrilix.mxi.ws.router.Instruction;

import org.apache.log4j.Logger;

public class ActionTransformer implements ITransformer {
    protected final static Logger mLogger = Logger.getLogger(ActionTransformer.class.getName());
    int m_actionNumber;
    String m_commandName;
    DrifaceAction.DrifaceActionType m_type;
    IValidator actionTypeValidator = null;
    ITransformer fieldTransformations = null;

    ActionTransformer(int actionNumber, String commandName, DrifaceAction.DrifaceActionType type, ITransformer fieldTransformations, IValidator actionTypeValidator) {
        m_actionNumber = actionNumber;
        m_commandName = commandName;
        m_type = type;
        this.fieldTransformations = fieldTransformations;
        this.actionTypeValidator = actionTypeValidator;
    }

    @Override
    public TransformResult transform(Instruction instruction) throws ValidationException {
        // Starts as not transformed, so a validator rejection reports no change.
        TransformResult result = new TransformResult(false, instruction);
        // The validator must be non-null because it is called on every path.
        if (!actionTypeValidator.validate(instruction, false)) {
            return result;
        }
        mLogger.trace("transformed action name=" + instruction.getMetadata().getValueString("ACTION_ID")
                + " to action name=" + m_type.toString());
        result.transformed.getMetadata().set("ACTION_ID", m_type.toString());
        if (null != fieldTransformations) {
            // The chained result replaces this one, so callers receive the chained transformer's
            // output.
            result = fieldTransformations.transform(result.transformed);
        }
        // Set to true even if the chained transformer reported false, because the ACTION_ID rename
        // has already happened.
        result.didTransformation = true;
        return result;
    }
}
