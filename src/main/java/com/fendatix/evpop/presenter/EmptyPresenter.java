/*
 * Declares an empty presenter class with no fields, methods or base type.
 */
package com.fendatix.evpop.presenter;

public class EmptyPresenter {
}
