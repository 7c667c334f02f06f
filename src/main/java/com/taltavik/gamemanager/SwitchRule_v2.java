/*
 * Plain holder for the parts of one switch rule: the actor's name and its entity, the attribute
 * name, and the on and off values in both float and text form, each with a getter and a setter.
 */
package com.taltavik.gamemanager;

/**
 * One rule of a Switch_v2, parsed from "actor,attribute,activationValue,deactivationValue": the
 * actor's attribute is set to the activation value when the switch turns on and to the
 * deactivation value when it turns off. A text value (non-numeric) is kept in the string fields;
 * -999 stands for "don't care".
 */
public class SwitchRule_v2 {

    private String actorName;
    /**
     * Kept apart from actorName: setting one does not change the other, so whoever resolves the
     * name must also call setActor.
     */
    private Entity actor;
    private String attributeName;
    private float activationValue;
    private float deactivationValue;
    /**
     * The text forms sit beside the float ones; the setters store what they are given with no
     * parsing or checking, and setting one form leaves the other as it was.
     */
    private String activationString;
    private String deactivationString;

    public String getActorName() {
        return actorName;
    }

    public void setActorName(String actorName) {
        this.actorName = actorName;
    }

    public Entity getActor() {
        return actor;
    }

    public void setActor(Entity actor) {
        this.actor = actor;
    }

    public String getAttributeName() {
        return attributeName;
    }

    public void setAttributeName(String attributeName) {
        this.attributeName = attributeName;
    }

    public float getActivationValue() {
        return activationValue;
    }

    public void setActivationValue(float activationValue) {
        this.activationValue = activationValue;
    }

    public float getDeactivationValue() {
        return deactivationValue;
    }

    public void setDeactivationValue(float deactivationValue) {
        this.deactivationValue = deactivationValue;
    }

    public String getActivationString() {
        return activationString;
    }

    public void setActivationString(String activationString) {
        this.activationString = activationString;
    }

    public String getDeactivationString() {
        return deactivationString;
    }

    public void setDeactivationString(String deactivationString) {
        this.deactivationString = deactivationString;
    }
}
