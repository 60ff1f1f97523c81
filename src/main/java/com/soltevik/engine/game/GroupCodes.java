/*
 * Records which block codes meet across a horizontal or vertical cell edge. It then shades the
 * blocks greedily in code order, giving each the lowest shade that no lower-numbered neighbour
 * holds. Block codes must lie in 0..8.
 */
package com.soltevik.engine.game;

/**
 * Gives each block code 0..8 a shade 0..3 so that blocks sharing an edge get different shades.
 */
final class GroupCodes
{
    private GroupCodes()
    {
    }

    static int [] build(Board board)
    {
        boolean [][] adjacent = new boolean[9][9];

        // Checking only the right and lower neighbour of each cell still covers every shared edge.
        for ( int r = 0; r < 9; ++r ) for ( int c = 0; c < 9; ++c ) {
            int code = board.getBlockCode(c, r);
            if ( c < 8 ) link(adjacent, code, board.getBlockCode(c + 1, r));
            if ( r < 8 ) link(adjacent, code, board.getBlockCode(c, r + 1));
        }

        int [] shades = new int[9];

        // Greedy: each block takes the lowest shade no lower-numbered neighbour uses.
        for ( int b = 0; b < 9; ++b ) {
            int shade = 0;
            // After a bump the scan starts over, because a lower neighbour may hold the new shade.
            // For example, block 2 next to block 0 (shade 0) and block 1 (shade 1) tries 0, then
            // 1, and takes 2.
            for ( boolean used = true; used; ) {
                used = false;
                for ( int o = 0; o < b; ++o ) {
                    if ( adjacent[b][o] && shades[o] == shade ) { used = true; ++shade; break; }
                }
            }
            shades[b] = shade;
        }

        return shades;
    }

    private static void link(boolean [][] adjacent, int a, int b)
    {
        // Cells of the same block are not linked, so a block is never its own neighbour.
        if ( a != b ) adjacent[a][b] = adjacent[b][a] = true;
    }
}
