/*
 * Base for single-valued types that each give a text form.
 */
package com.fenrilix.mxi.ws.router;

import javax.xml.bind.annotation.XmlTransient;

@XmlTransient
public abstract class ValueSimpleTypeBase extends Value
{
	@XmlTransient 
	public abstract String getValueString();
}
