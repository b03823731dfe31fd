/*
 * Empty class: it declares no fields, methods or constructors of its own.
 */
package com.lanrodex.arifzefen.adapter.data;

public class SongListAdapterData {
}
