package com.fenrilix.backwardscompatibility;

import com.fenrilix.scaleupgrader.remotetasks.TaskDriverCommand;

import javax.xml.bind.annotation.XmlRootElement;

/**
 * This file exists only to satisfy backwards compatibility for items saved with Jaxb.
 * In Jaxb, each concrete class must have a unique XmlRootElement name.
 * The problem is, with inheritance, Jaxb clones the base class properties onto the inheritor.
 * This means that each class extending another class must override the existing XmlRootElement name, to avoid collision.
 * This causes problems when restructuring classes whose name is stored in a file, as the existing record will have the old class name.
 * So long as quality assurance is carried out by the developers, this should not cause issues as the inheritor classes are not loaded.
 * The developer should retest saved testDrivers when changes occur.
 */
public class BackwardsCompatibility {

    /** Backwards compatibility TaskGroup. */
    @XmlRootElement(name="TaskGroup")
    public static class TaskGroup extends com.fenrilix.scaleupgrader.tasks.TaskGroup {
    }

    /** Backwards compatibility TaskClearDNS. */
    @XmlRootElement(name="TaskClearDNS")
    public static class TaskClearDNS extends com.fenrilix.scaleupgrader.tasks.TaskClearDNS {
    }

    /** Backwards compatibility TaskImport. */
    @XmlRootElement(name="TaskImport")
    public static class TaskImport extends com.fenrilix.scaleupgrader.tasks.TaskImport {
    }

    /** Backwards compatibility TaskWait. */
    @XmlRootElement(name="TaskWait")
    public static class TaskWait extends com.fenrilix.scaleupgrader.tasks.TaskWait {
    }

    /** Backwards compatibility TaskValidate. */
    @XmlRootElement(name="TaskValidate")
    public static class TaskValidate extends com.fenrilix.scaleupgrader.tasks.TaskValidate {
    }

    /** Backwards compatibility TaskCmdSSH. */
    @XmlRootElement(name="TaskCmdSSH")
    public static class TaskCmdSSH extends com.fenrilix.scaleupgrader.remotetasks.TaskCmdSSH {
    }

    /** Backwards compatibility TaskFilePut. */
    @XmlRootElement(name="TaskFilePut")
    public static class TaskFilePut extends com.fenrilix.scaleupgrader.remotetasks.TaskFilePut {
    }

    /** Backwards compatibility TaskPutParameters. */
    @XmlRootElement(name="TaskPutParameters")
    public static class TaskPutParameters extends com.fenrilix.scaleupgrader.remotetasks.TaskPutParameters {
    }

    /** Backwards compatibility TaskFileGet. */
    @XmlRootElement(name="TaskFileGet")
    public static class TaskFileGet extends com.fenrilix.scaleupgrader.remotetasks.TaskFileGet {
    }

    /** Backwards compatibility TaskRemoteGet. */
    @XmlRootElement(name="TaskRemoteGet")
    public static class TaskRemoteGet extends com.fenrilix.scaleupgrader.remotetasks.TaskRemoteGet {
    }

    /** Backwards compatibility taskDataCommand. */
    @XmlRootElement(name="taskDataCommand")
    public static class TaskDataCommand extends TaskDriverCommand {
    }

    /*
     * Admittedly, this is a bit ugly and clunky.
     * A better solution would be to externalise these class names in a text file.
     * This file would provide a mapping of the old class name to the new class name.
     * Then load this file into a map, and allow classes to create instances based this map.
     */
}
