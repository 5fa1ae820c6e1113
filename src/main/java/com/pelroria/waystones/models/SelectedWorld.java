/*
 * Three dimensions a waystone menu can list; stored menu tags are parsed back by constant name.
 */
package com.pelroria.waystones.models;

public enum SelectedWorld {
    world,
    world_nether,
    world_the_end
}
