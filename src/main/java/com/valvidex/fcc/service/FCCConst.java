/*
 * Holds the French guidance text for each status code of the cash machine, with the code itself
 * used as the array index.
 */
package com.valvidex.fcc.service;

/**
 * The array only has entries 0 to 19, so using a code of 20 or more, or a negative code, directly
 * as an index throws ArrayIndexOutOfBoundsException. For example, code 16 gives "En attente de
 * réapprovisionnement".
 */
public class FCCConst {

    /** The guidance text of each status code that the machine reports. */
    public static final String[] STATUS_STRING = {
        "Initialisation",                       // 0
        "Monnayeur Pret",                       // 1
        "Début du rendu monnaie",               // 2
        "En attente de dépôt",                  // 3
        "Comptage en cours",                    // 4
        "Distribution en cours",                // 5
        "Retirez l'argent rejeté",              // 6
        "Retirez la monnaie",                   // 7
        "Annulation en cours",                  // 8
        "Annulation du rendu monnaie",          // 9
        "Calcul du rendu monnaie",              // 10
        "Annulation du dépôt",                  // 11
        "Collecte en cours",                    // 12
        "Erreur",                               // 13
        "Mise à jour du logiciel",              // 14
        "Lecture du journal",                   // 15
        "En attente de réapprovisionnement",    // 16
        "Comptage du réapprovisionnement",      // 17
        "Déverrouillage en cours",              // 18
        "En attente d'inventaire",              // 19
    };
}
