/*
 * Class with no fields or methods, so it holds no state.
 */
package com.fendatix.evpop.view;

public class EmptyHolder {
}
