package com.renretia.apps.footballgeneral.contracts;

/**
 * A match of one team in any tournament; the same keys as a live row.
 */
public class TeamMatch extends Live {
}
