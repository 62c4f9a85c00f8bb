/*
 * Empty class in the database upgrade package, with no fields or methods.
 */
package cn.garmevio.dbUpdate;

public class DBMigrationHelper2 {

}
