/*
 * Empty interface in the database upgrade package; it declares no methods.
 */
package cn.garmevio.dbUpdate;

public interface AbstractMigratorHelper {

}
