package com.fenrilix.capability;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java
 * element interface generated in the generated package.
 * <p/>
 * An ObjectFactory allows you to programatically construct new instances of the
 * Java representation for XML content. The Java representation of XML content
 * can consist of schema derived interfaces and classes representing the binding
 * of schema type definitions, element declarations and model groups. Factory
 * methods for each of these are provided in this class.
 *
 * 
 */
@XmlRegistry
public class ObjectFactory {
    
    /**
     * Create a new ObjectFactory that can be used to create new instances of
     * schema derived classes for package: generated
     *
     */
    public ObjectFactory() {
    }
    
    /**
     * Create an instance of {@link ColumnHeaders }
     *
     * @return New ColumnHeaders.
     */
    public ColumnHeaders createColumnHeaders() {
        return new ColumnHeaders();
    }
    
    /**
     * Create an instance of {@link Capability }
     *
     * @return New Capability.
     */
    public Capability createCapability() {
        return new Capability();
    }
    
    /**
     * Create an instance of {@link Index }
     *
     * @return New Index.
     */
    public Index createIndex() {
        return new Index();
    }
    
    /**
     * Create an instance of {@link DeweyCodes }
     *
     * @return New DeweyCodes.
     */
    public DeweyCodes createDeweyCodes() {
        return new DeweyCodes();
    }
    
    /**
     * Create an instance of {@link DeweyCode }
     *
     * @return New DeweyCode.
     */
    public DeweyCode createDeweyCode() {
        return new DeweyCode();
    }
    
    /**
     * Create an instance of {@link Action }
     *
     * @return New Action.
     */
    public Action createAction() {
        return new Action();
    }
    
    /**
     * Create an instance of {@link Setting }
     *
     * @return New Setting.
     */
    public Setting createSetting() {
        return new Setting();
    }
    
    /**
     * Create an instance of {@link Columns }
     *
     * @return New Columns.
     */
    public Columns createColumns() {
        return new Columns();
    }
    
    /**
     * Create an instance of {@link Table }
     *
     * @return New Table.
     */
    public Table createTable() {
        return new Table();
    }
    
    /**
     * Create an instance of {@link Actions }
     *
     * @return New Actions.
     */
    public Actions createActions() {
        return new Actions();
    }
    
    /**
     * Create an instance of {@link Settings }
     *
     * @return New Settings.
     */
    public Settings createSettings() {
        return new Settings();
    }
    
    /**
     * Create an instance of {@link Column }
     *
     * @return New Column.
     */
    public Column createColumn() {
        return new Column();
    }
    
    /**
     * Create an instance of {@link Category }
     *
     * @return New Category.
     */
    public Category createCategory() {
        return new Category();
    }
    
}
