package com.fenrilix.data;

import java.util.ArrayList;

/**
 * Represents a collection of {@link IValidator}.
 */
public class ValidatorCollection extends ArrayList<IValidator>
{

}
