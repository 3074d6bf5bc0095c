package unnamed;

final class DampedOscillatorEquation extends SecondOrderOde {

   private final OdeSolverCanvas host;

   DampedOscillatorEquation(OdeSolverCanvas host) {
      super(host);
      this.host = host;
   }

   final double getCoefficient() {
      // Returns w² only after refresh has run.
      return this.zeroCoeff;
   }

   final String getFormula() {
      return "w\u00b2 ";
   }

   final void refresh() {
      double damping = this.host.coefficientsA[0].value;
      double frequency = this.host.coefficientsA[1].value;
      this.secondCoeff = 1.0;
      // Example: b = 0.5 and w = 3 give firstCoeff 1.0 and zeroCoeff 9.0.
      this.firstCoeff = damping * 2.0;
      this.zeroCoeff = frequency * frequency;
   }

   final String getSymbol() {
      return "y\'\' + 2by\' + w\u00b2 y";
   }

   final void prepare() {
      this.host.coefficientsA[0].setState("b", Double.parseDouble(this.host.screen.readLine(1)), 1);
      this.host.coefficientsA[1].setState("w", Double.parseDouble(this.host.screen.readLine(2)), 5);
      // The two lines directly above scrollOffset hold the initial values, in that order.
      this.host.setInitialPoint(Double.parseDouble(this.host.screen.readLine(this.host.screen.scrollOffset - 2)), Double.parseDouble(this.host.screen.readLine(this.host.screen.scrollOffset - 1)));
   }

   final String[] getParameterNames() {
      return new String[]{"b", "w"};
   }

   final void initialize() {
      this.host.arbitraryConstants[0].setLabel("c1");
      this.host.arbitraryConstants[1].setLabel("c2");
      this.host.arbitraryConstants[2].setLabel("c3");
      this.host.arbitraryConstants[3].setLabel("c4");
      this.host.arbitraryConstants[2].setFlags(8);
      this.host.arbitraryConstants[3].setFlags(8);
   }

   final SeriesBase next() {
      return new SecondOrderOde(this.host);
   }
}
