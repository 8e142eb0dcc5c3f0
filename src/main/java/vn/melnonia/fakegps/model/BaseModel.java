package vn.melnonia.fakegps.model;

/**
 * Base of the stored models
 */
public class BaseModel {
}
