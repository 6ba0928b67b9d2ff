/*
 * Abstract base type that declares no fields or methods of its own.
 */
package com.bellelor.radiokenya;

public abstract class BaseModel {
}
