/*
 * Groups all actions that share a command name and combines them so that a record passes if any
 * one action's validator accepts it, with a matching any-can-pass transformer collection. Both
 * builders first reorder the list in place so single-record actions come first.
 */
package com.fenrilix.driface;

import com.fenrilix.data.ITransformer;
import com.fenrilix.data.IValidator;
import com.fenrilix.data.TransformerCollectionAnyCanPass;
import com.fenrilix.data.ValidationException;
import com.fenrilix.data.ValidatorCollectionAnyCanPass;

import java.util.ArrayList;

public class DrifaceCommand extends ArrayList<DrifaceAction> implements IValidatorCreator, ITransformerCreator {
    private String commandName;

    DrifaceCommand(String commandName) {
        this.commandName = commandName;
    }

    public String getCommandName() {
        return commandName;
    }

    @Override
    public IValidator getValidator() throws ValidationException {
        // Sorting before building means the collection receives the ReadOne and DeleteOne actions
        // ahead of the others.
        sort();
        ValidatorCollectionAnyCanPass validators = new ValidatorCollectionAnyCanPass();
        for (DrifaceAction action : this) {
            validators.add(action.getValidator());
        }

        return validators;
    }

    @Override
    public ITransformer getTransformer() throws ValidationException {
        sort();
        TransformerCollectionAnyCanPass transformers = new TransformerCollectionAnyCanPass();
        for (DrifaceAction action : this) {
            transformers.add(action.getTransformer());
        }

        return transformers;
    }

    // moves the single-record actions ahead of the multi-record ones
    void sort() {
        // Keeps the relative order inside each group and gives the same order when run again; for
        // example Read, ReadOne, Write, DeleteOne becomes ReadOne, DeleteOne, Read, Write.
        ArrayList<DrifaceAction> multiActions = new ArrayList<DrifaceAction>();
        for (DrifaceAction action : this) {
            if (!action.isAOneCommand()) {
                multiActions.add(action);
            }
        }

        removeIf(action -> !action.isAOneCommand()); // by type: equal field lists are not the same action
        addAll(multiActions);
    }
}
