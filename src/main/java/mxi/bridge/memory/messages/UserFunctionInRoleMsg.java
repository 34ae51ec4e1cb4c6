/*
 * JAXB-mapped, serializable link between a role id and a function id, marshalled as a function
 * element whose function id appears as the id attribute.
 */
package mxi.bridge.memory.messages;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlTransient;
import javax.xml.bind.annotation.XmlType;

@XmlRootElement(name = "function", namespace = "http://ws.product.example/")
@XmlType(name = "UserFunctionInRoleMsg", namespace = "http://ws.product.example/")
public class UserFunctionInRoleMsg implements Serializable {
	private static final long serialVersionUID = 5349775155559890131L;
	private long roleId;
	private long functionId;

	/**
	 * Transient for JAXB, so roleId is neither written to nor read from XML and must be set in
	 * code after unmarshalling.
	 */
	@XmlTransient
	public long getRoleId() {
		return roleId;
	}
	
	public void setRoleId(long id) {
		this.roleId = id;
	}
	
	@XmlAttribute(name = "id")
	public long getFunctionId() {
		return functionId;
	}
	
	public void setFunctionId(long functionId) {
		this.functionId = functionId;
	}
}
