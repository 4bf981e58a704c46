// Stands in for the host platform: an entity type with the property names it declares.
package kd.bos.entity;

import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityType;

public class BillEntityType implements IDataEntityType {
  private final String name;
  private final Set<String> properties;

  public BillEntityType(String name, Set<String> properties) {
    this.name = name;
    this.properties = properties;
  }

  @Override
  public String getName() {
    return name;
  }

  public String findProperty(String name) {
    return properties.contains(name) ? name : null;
  }
}
