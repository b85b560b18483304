/*
 * Copies rows of plain double arrays into an MTJ matrix at a given row and column offset, either
 * as they are or with each value negated, and builds a 6x6 Jama rotation matrix for a
 * six-component stress vector turned about the z-axis. The block copiers work row by row through
 * the row copiers, so an empty array writes nothing.
 */
package de.zenvarix.isbs.lea.solver;

import no.uib.cipr.matrix.Matrix;

/**
 * Helpers for filling MTJ matrices and building the stress rotation matrix.
 */
public class MatrixTools {
     private MatrixTools() {}


     /**
      * Copies subMatrix into matrix, starting at (destRow, destColumn).
      */
     public static void set_submatrix_in_matrix(double[][] subMatrix, Matrix matrix, int destRow, int destColumn) {
          // Row r of subMatrix goes to matrix row destRow+r; ragged rows are allowed because each
          // row's own length bounds its copy.
          for (int destRowIndex=0; destRowIndex<subMatrix.length; ++destRowIndex) {
               set_subrow_in_matrix(subMatrix[destRowIndex], matrix, destRow+destRowIndex, destColumn);
          }
     }


     /**
      * Copies subRow into row destRow of matrix, starting at column destColumnStart.
      */
     public static void set_subrow_in_matrix(double[] subRow, Matrix matrix, int destRow, int destColumnStart) {
          for (int subRowIndex=0; subRowIndex<subRow.length; ++subRowIndex) {
               matrix.set(destRow, destColumnStart+subRowIndex, subRow[subRowIndex]);
          }
     }


     /**
      * Same layout as set_submatrix_in_matrix, but each value is written negated.
      */
     public static void set_submatrix_in_matrix_flipSign(double[][] subMatrix, Matrix matrix, int destRow, int destColumn) {
          for (int destRowIndex=0; destRowIndex<subMatrix.length; ++destRowIndex) {
               set_subrow_in_matrix_flipSign(subMatrix[destRowIndex], matrix, destRow+destRowIndex, destColumn);
          }
     }

     public static void set_subrow_in_matrix_flipSign(double[] subRow, Matrix matrix, int destRow, int destColumnStart) {
          for (int subRowIndex=0; subRowIndex<subRow.length; ++subRowIndex) {
               matrix.set(destRow, destColumnStart+subRowIndex, -subRow[subRowIndex]);
          }
     }



     /**
      * Builds the 6x6 rotation matrix for a stress vector rotated about the z-axis.
      */
     public static Jama.Matrix rotationMatrix(double sin, double cos) {
          // For a vector ordered as three normal stresses, one in-plane shear at index 3 and two
          // out-of-plane shears at 4 and 5, rows 0, 1 and 3 mix the in-plane parts and rows 4 and
          // 5 turn the out-of-plane shear pair like a 2D vector. Example with sin=1, cos=0: row 0
          // picks component 1, row 1 picks component 0, row 4 picks component 5 and row 5 gives 0.
          double sin2 = sin*sin;
          double cos2 = cos*cos;
          double cossin = cos*sin;

          double[][] rotation = new double[6][6];
          rotation[0][0] = cos2;
          rotation[0][1] = sin2;
          rotation[0][3] = -2*cossin;

          rotation[1][0] = sin2;
          rotation[1][1] = cos2;
          rotation[1][3] = 2*cossin;

          rotation[2][2] = 1;

          rotation[3][0] = cossin;
          rotation[3][1] = -cossin;
          rotation[3][3] = cos2-sin2;

          rotation[4][4] =  cos;
          rotation[4][5] =  sin;
          rotation[5][4] = -sin;
          rotation[5][5] =  cos;

          return new Jama.Matrix(rotation, 6, 6);
     }
}
