/*
 * A subclass of User that adds no fields or behaviour of its own.
 */
package ru.valvonex.framework.model.value;

public class VerimatrixUser extends User {

}
