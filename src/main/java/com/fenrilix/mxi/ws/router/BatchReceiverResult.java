package com.fenrilix.mxi.ws.router;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * Reception result status container.
 */
@XmlRootElement(name = "batchReceiverResult", namespace = "http://ws.mxi.fenrilix.com/")
@XmlType(name = "BatchReceiverResult", namespace = "http://ws.mxi.fenrilix.com/")
public class BatchReceiverResult implements Serializable {

	private static final long serialVersionUID = 7985389234658598135L;

	// Constructeur
	public BatchReceiverResult(){
		
	}
	
	//fields
    private Long batchId;

    private Integer errorCode;    
    
    private String description;

    //methods
    public Long getBatchId() {
    	return batchId;
    }

    /**
     * @return the description
     */
    public String getDescription() {
        return description;
    }

    /**
     * @return the errorCode
     */
    public Integer getErrorCode() {
        return errorCode;
    }

    /**
     * @param batchId the batchId to set
     */
    public void setBatchId(Long batchId) {
        this.batchId = batchId;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * @param errorCode the errorCode to set
     */
    public void setErrorCode(Integer errorCode) {
        this.errorCode = errorCode;
    }    
    
    @Override
    public String toString() {
	    return "batch id: "+batchId+" error code: "+errorCode+" description: "+description;
    }
    
}
