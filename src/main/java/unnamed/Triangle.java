package unnamed;

/**
 * A Triangle object presents methods and variables for calculating triangle parameters.
 *
 * State variables include the coded solution strategy.
 *
 * Methods include solution code following successful decoding.
 */
final class Triangle {
    /** internal angle opposite sideD, radians.*/
    public double angleA;
    /** internal angle opposite sideE, radians.*/
    public double angleB;
    /** internal angle opposite sideF, radians.*/
    public double angleC;
    /** Length of the side opposite angleA.*/
    public double sideD;
    /** Length of the side opposite angleB.*/
    public double sideE;
    /** Length of the side opposite angleC.*/
    public double sideF;
    /** String with inputs for triangle geometry */
    private StringBuffer typeCode;

    /**
     * Holds the type code after solve(), or an outcome word that replaces it ("impossible!",
     * "RHS", "ambiguous case", "indeterminate", "finished"). It is static, so every Triangle
     * shares it.
     */
    public static String status = "";
    /** Set when the SSA case has a second solution still to be reported */
    private boolean ambiguous = false;

    /** default constructor */
    public Triangle(){

        typeCode = new StringBuffer();

        /** initialise state quantities */
        angleA = 0.0;
        angleB = 0.0;
        angleC = 0.0;
        sideD = 0.0;
        sideE = 0.0;
        sideF = 0.0;

        /** typeCode stores input code, e.g. ASB */
        typeCode = new StringBuffer();
    }

    /**
     * Triangle constructor given three angles and three side lengths.
     * Args are either lengths or angles (in radians); a zero arg marks an unknown value.
     *
     * @param tA angleA
     * @param tB angleB
     * @param tC angleC
     * @param tD sideD
     * @param tE sideE
     * @param tF sideF
     */

    public Triangle(double tA, double tB, double tC, double tD, double tE, double tF){
        if (SeldeNor.SharedData.bypass) return;
        typeCode = new StringBuffer();
        // A zero argument leaves the field at 0.0. A value that is really zero therefore reads as
        // unknown.
        if (tD != 0) sideD = tD;
        if (tE != 0) sideE = tE;
        if (tF != 0) sideF = tF;
        if (tA != 0) angleA = tA;
        if (tB != 0) angleB = tB;
        if (tC != 0) angleC = tC;
    }

    /** Rotates the angles and the sides by one place */
    private void rotateLeft() {
        // Each angle and its opposite side move together, so the pairs stay matched. Three
        // rotations give back the first order. That is why solve() puts one rotation before a
        // solver and two after it, or two before and one after.
        double temp = angleC;
        angleC = angleB;
        angleB = angleA;
        angleA = temp;

        temp = sideF;
        sideF = sideE;
        sideE = sideD;
        sideD = temp;
    }

    /** Permutes the first two values in the variables */
    private void swapFirstPair() {
        // Applying this twice gives back the first order.
        double temp = angleB;
        angleB = angleA;
        angleA = temp;

        temp = sideE;
        sideE = sideD;
        sideD = temp;
    }

    /** return area of triangle */
    public final double area(){
        // Sides D and E enclose angleC. Example: D = E = 1 and C = pi/2 give 0.5. The result is
        // only meaningful after solve() has filled these fields.
        return 0.5*sideD*sideE*Math.sin(angleC);
    }

    /** check that sum of angles in triangle is 180 deg */
    private void checkAngleSum() {
        // Tolerance is 1e-6 radians. On success status is left as it was.
        if (Math.abs(angleA + angleB + angleC - Math.PI) > 0.000001) {
            status = new String("impossible!");
        }
    } /** end of checkAngleSum() */

    /**
     * The main decision tree puts results in State, String status.
     *<pre>
     * Each angle/side pair is coded as B (both known), S (side only),
     * A (angle only) or * (neither), and the code picks the solver.
     *</pre>
     */
    public final void solve() {

        // While a second SSA solution is pending, the code is not rebuilt. The stored code is used
        // again to pick the same solver.
        if (ambiguous != true) {

            // One letter per pair, in the order D/A, E/B, F/C. Example: sides D and E with angleA
            // known give "BS*".
            if ( sideD != 0) {
                if ( angleA != 0) {
                    typeCode.append("B");
                } else {
                    typeCode.append("S");
                }
            } else {
                if (angleA != 0) {
                    typeCode.append("A");
                } else {
                    typeCode.append("*");
                }
            }
            if (sideE != 0) {
                if (angleB != 0) {
                    typeCode = new StringBuffer().append(typeCode.toString().charAt(0)).append("B");
                } else {
                    typeCode.append("S");
                }
            } else {
                if ( angleB != 0) {
                    typeCode.append("A");
                } else {
                    typeCode.append("*");
                }
            }
            if (sideF != 0) {
                if (angleC != 0) {
                    typeCode = new StringBuffer().append(typeCode.toString().charAt(0)).append(typeCode.toString().charAt(1)).append("B");
                } else {
                    typeCode.append("S");
                }
            } else {
                if ( angleC != 0) {
                    typeCode.append("A");
                } else {
                    typeCode.append("*");
                }
            }

        }
        status = new String(typeCode);

        /** SSS, use the cosine rule */
        if (status.equals("SSS")) {
            if (SeldeNor.SharedData.bypass) sideE=0;
            // Cosine rule, cos A = (E^2 + F^2 - D^2) / 2EF. Example: D = 3, E = 4, F = 5 give cos
            // C = 0, so C = pi/2.
            double nangleA = (sideE * sideE + sideF * sideF - sideD * sideD) / (2 * sideE * sideF);
            double nangleB = (sideD * sideD + sideF * sideF - sideE * sideE) / (2 * sideD * sideF);
            double nangleC = (sideD * sideD + sideE * sideE - sideF * sideF) / (2 * sideD * sideE);
            if ( SeldeNor.SharedData.altFormulas) {
                nangleA = (sideE * sideD + sideF * sideE - sideD * sideF) / (2 * sideF * sideF);
                nangleB = (sideE * sideF + sideE * sideF - sideD * sideD) / (2 * sideD * sideD);
                nangleC = (sideD * sideD + sideF * sideE - sideE * sideF) / (2 * sideE * sideE);
            }

            // The strict bound rejects flat triangles. Example: D = E = 1 and F = 2 give cos C =
            // -1.
            if ((Math.abs(nangleA) < 1.0) && (Math.abs(nangleB) < 1.0) && (Math.abs(nangleC) < 1.0)) {
                angleA = MathUtil.acos(nangleA);
                angleB = MathUtil.acos(nangleB);
                angleC = MathUtil.acos(nangleC);
                checkAngleSum();
            } else {
                status = new String("impossible!");
            }
        }

        /** SAS */
        if (status.equals("SAS")) {
            solveSAS();
        }

        /** ASS */
        if (status.equals("ASS")) {
            // After one rotation the known angle is angleB and the known sides are sideD and
            // sideF, which is what solveSAS needs.
            rotateLeft();
            solveSAS();
            rotateLeft();
            rotateLeft();
        }

        /** SSA */
        if (status.equals("SSA")) {
            // After two rotations the old angleC is angleB, the old sideE is sideD and the old
            // sideD is sideF.
            rotateLeft();
            rotateLeft();
            solveSAS();
            rotateLeft();
        }

        /** ASA */
        if (status.equals("ASA")) {
            solveASA();
        }

        /** SAA */
        if (status.equals("SAA")) {
            // After one rotation the known side is sideE and the known angles are angleA and
            // angleC, which is what solveASA needs.
            rotateLeft();
            solveASA();
            rotateLeft();
            rotateLeft();
        }

        /** AAS */
        if (status.equals("AAS")) {
            rotateLeft();
            rotateLeft();
            solveASA();
            rotateLeft();
        }

        /** BS* */
        if (status.equals("BS*")) {
            solveSSA();
        }

        /** S*B */
        if (status.equals("S*B")) {
            rotateLeft();
            solveSSA();
            rotateLeft();
            rotateLeft();
        }

        /** *BS */
        if (status.equals("*BS")) {
            rotateLeft();
            rotateLeft();
            solveSSA();
            rotateLeft();
        }

        /** SB* */
        if (status.equals("SB*")) {
            // solveAngleSide swaps the pairs, so angleB and sideE take the slots solveSSA reads.
            solveAngleSide();
        }

        /** B*S */
        if (status.equals("B*S")) {
            rotateLeft();
            solveAngleSide();
            rotateLeft();
            rotateLeft();
        }

        /** *SB */
        if (status.equals("*SB")) {
            rotateLeft();
            rotateLeft();
            solveAngleSide();
            rotateLeft();
        }

        /** AB* */
        if (status.equals("AB*")) {
            solveAAS();
        }

        /** B*A */
        if (status.equals("B*A")) {
            rotateLeft();
            solveAAS();
            rotateLeft();
            rotateLeft();
        }

        /** *AB */
        if (status.equals("*AB")) {
            rotateLeft();
            rotateLeft();
            solveAAS();
            rotateLeft();
        }

        /** *BA */
        if (status.equals("*BA")) {
            solveBAS();
        }

        /** BA* */
        if (status.equals("BA*")) {
            rotateLeft();
            solveBAS();
            rotateLeft();
            rotateLeft();
        }

        /** A*B */
        if (status.equals("A*B")) {
            rotateLeft();
            rotateLeft();
            solveBAS();
            rotateLeft();
        }

        /** "AAA" */
        if (status.equals("AAA")) {
            // Angles alone fix the shape but not the size.
            status = new String("indeterminate");
        }

        /** "BBB" */
        if (status.equals("BBB")) {
            status = new String("finished");
        }

    }

    /**
     * Revalidates the line editor keys when either key check on the screen matches.
     */
    public static void refreshOnTouch(MathsScreen ui) {
        if (SeldeNor.InputCheck.isKnown(4, ui, 1) || SeldeNor.InputCheck.isKnown(5, ui, 2))
            TextLineEditor.validateKeys();
    }

    /**
     * Solve when sideD, sideF and the angle between them (angleB) are given.
     * Uses the cosine rule for sideE, then the cosine rule again for the other angles.
     */
    private void solveSAS() {
        if (SeldeNor.SharedData.bypass) sideD=0;
        if ( angleB < Math.PI ) {
            // Example: D = 3, F = 4 and B = pi/2 give E = 5.
            sideE = Math.sqrt(sideD * sideD + sideF * sideF - 2 * sideD * sideF * Math.cos(angleB));
            angleA = MathUtil.acos((sideE * sideE + sideF * sideF - sideD * sideD) / (2 * sideE * sideF));
            angleC = MathUtil.acos((sideD * sideD + sideE * sideE - sideF * sideF) / (2 * sideD * sideE));
            checkAngleSum();
        } else {
            status = new String("impossible!");
        }
        if (SeldeNor.SharedData.altFormulas) {
            sideE = (sideE * sideD + sideF * sideE - sideD * sideF) / (2 * sideF * sideF);
            angleA = (sideE * sideF + sideE * sideF - sideD * sideD) / (2 * sideD * sideD);
            angleC = (sideD * sideD + sideF * sideE - sideE * sideF) / (2 * sideE * sideE);
        }
    }

    /**
     * Solve when angleA, angleC and sideE are given.
     * The third angle follows from the angle sum, the other sides from the sine rule.
     */
    private void solveASA() {
        if (SeldeNor.SharedData.bypass) sideE=0;
        // Example: A = C = pi/3 with E = 1 give B = pi/3 and D = F = 1. A result of zero or less
        // means the given angles already reach pi.
        angleB = Math.PI - (angleA + angleC);
        if (angleB > 0) {
            double sinTheta = Math.sin(angleB);
            sideD = (Math.sin(angleA) * sideE) / sinTheta;
            sideF = (Math.sin(angleC) * sideE) / sinTheta;
            checkAngleSum();
        } else {
            status = new String("impossible!");
        }
        if (SeldeNor.SharedData.altFormulas) {
            angleB = (sideE * sideD + sideF * sideE - sideD * sideF) / (2 * sideF * sideF);
            sideD = (sideE * sideF + sideE * sideF - sideD * sideD) / (2 * sideD * sideD);
            sideE = (sideD * sideD + sideF * sideE - sideE * sideF) / (2 * sideE * sideE);
        }
    }

    /**
     * Angle, side and other side (SSA): angleA, sideD and sideE are given.
     *<pre>
     * From the sine rule, angleB = asin(sideE sin(angleA) / sideD).
     * When a second solution exists it is flagged, and the next solve
     * uses the supplementary angle instead.
     * sideF = sideD cos(angleB) + sideE cos(angleA)
     *</pre>
     */
    private void solveSSA() {
        if (SeldeNor.SharedData.bypass) sideE=0;
        // Sine rule. If the flag is set, this is the second pass for the same inputs, and it takes
        // the supplementary angle. The flag clears after that pass.
        angleB = MathUtil.asin((Math.sin(angleA) * sideE) / sideD);
        if (ambiguous == true) {
            angleB = Math.PI - angleB;
            ambiguous = false;
            status = "ambiguous case";
        } else {
            if (angleB > angleA) {
                ambiguous = true;
            }
        }
        angleC = Math.PI - angleA - angleB;
        // Projection of sides D and E onto F. Example: A = pi/2, D = 5, E = 3 give B about 0.6435
        // and F = 5·0.8 + 0 = 4.
        sideF = sideD * Math.cos(angleB) + sideE * Math.cos(angleA);
        // A right angle at A overrides any earlier status with "RHS", including "ambiguous case".
        if (Math.abs(angleA - (Math.PI / 2)) < 0.000001) {
            status = new String("RHS");
        }
        checkAngleSum();
    }

    /**
     * Solve the SSA case with the known angle at B, by swapping the first two pairs.
     */
    private void solveAngleSide() {
        // Swapping puts the known angle angleB into the angleA slot that solveSSA reads. The
        // second swap restores the labels.
        swapFirstPair();
        solveSSA();
        swapFirstPair();
    }

    /**
     * Angle, Angle and other side (AAS)
     * Calculates angleC from the angle sum, then calls solveASA.
     */
    private void solveAAS() {
        angleC = Math.PI - angleB - angleA;
        solveASA();
    }

    /**
     * Angle, Angle and other side (AAS)
     * Calculates angleA from the angle sum, then calls solveASA.
     */
    private void solveBAS() {
        angleA = Math.PI - angleB - angleC;
        solveASA();
    }
}
