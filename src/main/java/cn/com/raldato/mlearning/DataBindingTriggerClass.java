/*
 * Declares an empty public class with no fields or methods.
 */
package cn.com.raldato.mlearning;

public class DataBindingTriggerClass {
}
