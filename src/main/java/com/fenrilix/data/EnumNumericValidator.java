/*
 * Adds no members of its own, so all checking comes from ValidatorCollectionAnyCanPass.
 */
package com.fenrilix.data;

public class EnumNumericValidator extends ValidatorCollectionAnyCanPass {

}
