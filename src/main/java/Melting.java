/**
 * Computes a value p for each position of a nucleotide sequence at a given Celsius temperature,
 * using a backward and a forward recursion over per-position weights r. It then uses p to estimate
 * a melting temperature per position and to split that profile into flat domains. The constructor
 * stores the sequence, copies ScoreMatrix into a symmetric local matrix and calls init. init fills
 * r, then t backwards (with beta, Q and E), then P, gamma, p1 and p forwards (with W and D), and
 * each step reads arrays filled by the one before. calTm re-runs the whole model over a
 * temperature grid, and findDomains fits a least-squares step function to the resulting profile.
 */
public class Melting {
    /**
     * Used pairwise with nodes, index for index: E and D give node i a factor exp(-nodes[i]), and
     * Q and W weight those terms by weights[i] and scale them by sigma.
     */
    double[] weights = { 0.38736802, 0.16184847, 0.056093484, 0.01706895,
        0.0047809463, 0.0012661662, 0.00032142055, 7.7437566e-05,
        1.6545888e-05, 2.2904876e-06 };
    double[] nodes = { 0.094440088, 0.3461909, 0.6090377, 0.79331267, 0.89867014, 0.95266253, 
        0.97877645, 0.99104792, 0.99671608, 0.99921376 };
    /**
     * Multiplies every term of Q and W; at zero both vanish, so t and p lose those contributions.
     */
    double sigma = 1e-3; 

    /**
     * Loop bound for every node sum and the first dimension of D and E; it must not exceed the ten
     * entries of weights and nodes.
     */
    int numNodes = 10;
    /**
     * Besides choosing the model, type sets where the backward recursions end: type 0 at N-2, type
     * 1 at N-1.
     */
    int type,N;
    /**
     * T is in degrees Celsius, and r adds 273.15. p1 accumulates gamma before being inverted, so
     * it must start at zero, as it does on a fresh object.
     */
    double T, p1;
    String seq;
    double[] r,t,p,P,beta,gamma;
    /**
     * Column caches of size numNodes by N: E is filled from high n to low and D from low to high,
     * and each call reads the neighbouring column written by the call before it.
     */
    double[][] D,E;
    double[] tm50;
    /**
     * Allocated at field initialisation from ScoreMatrix.seq, so the no-argument constructor also
     * creates it. Only the three-argument constructor fills it; otherwise it stays at zero and the
     * arrays stay null.
     */
    int[][] matrix = new int[ScoreMatrix.seq.length()][ScoreMatrix.seq.length()];

    public Melting(){};

    public Melting(String seq, int type, double T){
        /*
        0: per-nucleotide stability
        1: nearest-neighbor stability
         */
        this.type = type;
        N = seq.length();
        tm50 = new double[N];
        r = new double[N];
        t = new double[N];
        p = new double[N];
        P = new double[N];
        beta = new double[N];
        D = new double[numNodes][N];
        E = new double[numNodes][N];
        gamma = new double[N];

        this.seq = seq;
        this.T = T;
        // Copies the lower triangle including the diagonal and mirrors it, so matrix is symmetric
        // whatever ScoreMatrix holds above the diagonal.
        for (int i=0; i<ScoreMatrix.seq.length(); i++){
            for (int j=0; j<=i; j++){
                matrix[i][j] = ScoreMatrix.matrix[i][j];
                matrix[j][i] = matrix[i][j];
            }
        }
        // Must run last, because r reads seq and T, and the nearest-neighbor terms read matrix.
        init();
    }

    /**
     * Not recursive: it reads E[i][n+1], which is only correct if E(i, n+1) already ran, as the
     * descending loop in t() ensures. Columns past the base position keep the array's default
     * zero.
     */
    public double E(int i, int n){
        if (type==0){
            if (n==N-2){
                E[i][n] = 0.0;
            }
            else{
                E[i][n] = t[n+1]*Math.exp(-nodes[i])*(1+E[i][n+1]);
            }
        }    
        if (type==1){
            if (n==N-1){
                E[i][n] = 0.0;
            }
            else{
                E[i][n] = t[n+1]*Math.exp(-nodes[i])*(1+E[i][n+1]);
            }
        }    
        return E[i][n];
    }

    /**
     * Weighted node sum of E at position n. As a side effect it stores column n of E, which the
     * next, lower position reads. Returns zero at the last position the model handles.
     */
    public double Q(int n){
        double sum = 0.0;
        if (type==0){
            if (n==N-2){
                sum = 0.0;
            }
            else{
                for (int i=0; i<numNodes; i++){
                    sum += sigma*weights[i]*E(i, n);
                }
            }
        }
        if (type==1){
            if (n==N-1){
                sum = 0.0;
            }
            else{
                for (int i=0; i<numNodes; i++){
                    sum += sigma*weights[i]*E(i, n);
                }
            }
        }
        return sum;
    }

    /**
     * Forward counterpart of E: reads D[i][n-1] and p, P at n-1, so p() must already have filled
     * those.
     */
    public double D(int i, int n){
        if (n==0){
            D[i][n]=0.0;
        }
        else{
            D[i][n] = t[n]*Math.exp(-nodes[i])*(p[n-1]*P[n-1]+D[i][n-1]);
        }
        return D[i][n];
    }

    /**
     * W(0) is zero and never calls D, so D[..][0] keeps its default zero for the later call W(1)
     * that reads it.
     */
    public double W(int n){
        double sum=0.0;
        if (n>0){
            for (int i=0; i<numNodes; i++){
                sum += sigma*weights[i]*D(i, n);
            }
        }
        return sum;
    }

    /**
     * Type 0 example at T=97: the Kelvin value is 370.15, so A or T gives
     * exp(11.094*(1-342.5/370.15)) ≈ 2.29 and G or C gives ≈ 0.67. Type 1 needs N of at least 2.
     */
    public double r(int n){
        double r = 0.0;
        if (type==0){
            double T = 273.15+this.T;
            double R = 11.094;
            String h = seq.substring(n, n+1).toUpperCase();
            double chi = h.equals("A") || h.equals("T")?342.5 : 383.5;
            r = Math.exp(R*(1-chi/T));
        }
        if (type==1){
            double deltaG = 0.0;
            String nt = null;
            String nt1 = null;
            double T = 273.15+this.T;
            double R = 1.9872;
            if (n==N-1){
                nt = seq.substring(N-2, N);
                // On a two-letter string calDeltai returns a single value. The 1000 scales the
                // kcal enthalpy up to match T*S, and R is the gas constant in cal/(mol K).
                deltaG = 1000*calDeltai(nt, "H")[0]-T*calDeltai(nt, "S")[0];
            }
            else if (n==0){
                nt = seq.substring(0, 2);
                deltaG = 1000*calDeltai(nt, "H")[0]-T*calDeltai(nt, "S")[0];
            }
            else{
                // Interior positions add the pair starting at n and the pair ending at n; the two
                // ends use only their one pair.
                nt = seq.substring(n, n+2);
                nt1 = seq.substring(n-1, n+1);
                deltaG = 1000*calDeltai(nt, "H")[0]-T*calDeltai(nt, "S")[0]+1000*calDeltai(nt1,"H")[0]-T*calDeltai(nt1,"S")[0];
            }
            r = Math.exp(deltaG/R/T);
        }
        return r;
    }

    public void r(){
        for (int i=0; i<r.length; i++){
            r[i] = r(i);
        }
    }

    /**
     * For type 0, t[N-1] is never set, so P[N-1] is zero.
     */
    public void P(int n){
        P[n] = t[n]/r[n];
    }

    public void P(){
        for (int i=0; i<r.length; i++){
            P(i);
        }
    }

    /**
     * Needs t[n+1] and beta[n+1] already set. For type 0, position N-2 has no Q term; for type 1,
     * t[N-1] is simply r[N-1].
     */
    public void t(int n){
        if (type==0){
            if (n==N-2){
                t[n] = r[N-2]/(1+beta(n));
            }
            else{ t[n] = r[n]/(1+Q(n)+beta(n));
        }    
    }
    if (type==1){
        if (n==N-1){
            t[n] = r[N-1];
        }
        else{
            t[n] = r[n]/(1+Q(n)+beta(n));
        }    
    }

}

/**
 * Descending order is required by E and beta. For type 0, t[N-1] stays zero.
 */
public void t(){
    if (type==0){
        for (int i=N-2; i>-1; i--){
            t(i);
        }
    }
    if (type==1){
        for (int i=N-1; i>-1; i--){
            t(i);
        }
    }
}

/**
 * Both branches compute the same value: beta[n] = t[n+1]*...*t[N-2]*r[N-1]. For N=4 that gives
 * beta[2]=r[3], beta[1]=t[2]*r[3] and beta[0]=t[1]*t[2]*r[3].
 */
public double beta(int n){
    if (type==0){
        if (n==N-2){
         beta[n] = r[N-1];
     }
     else{
         beta[n] = t[n+1]*beta[n+1];
     }    
 }
 if (type==1){
    if (n==N-2){
        beta[n] = r[N-1];
    }
    else{
        beta[n] = t[n+1]*beta[n+1];
    }
}

return beta[n];
}

/**
 * Running product of t: t = {2, 3, 0.5} gives gamma {2, 6, 3}. Needs N of at least 1.
 */
public void gamma(){
    gamma[0] = t[0];
    for (int i=1; i<N; i++){
        gamma[i] = t[i] * gamma[i-1];
    }
}

/**
 * Sums gamma over N-1 positions for type 0 or N positions for type 1, then takes 1/(1+sum). With
 * gamma {2, 6, 3} and type 1 the result is 1/12.
 */
public void p1(){
    if (type==0){
        for (int i=0; i<N-1; i++){
            p1 += gamma[i];
        }
    }
    if (type==1){
        for (int i=0; i<N; i++){
            p1 += gamma[i];
        }
    }
    p1 = 1/(1+p1);
}

/**
 * Each p[i] uses p[i-1], P[i-1] and W(i-1), and W builds D column i-1 from column i-2, so
 * positions must go strictly upward.
 */
public void p(){
    for (int i=0; i<N; i++){
        if (i==0){
            p[i]=p1;
        }
        else{
            p[i] = p1*gamma[i-1]+p[i-1]*P[i-1]+W(i-1);
        }
    }
}

/**
 * Order matters: t needs r, P needs t and r, gamma needs t, p1 needs gamma, and p needs all of
 * them.
 */
public void init(){
    r();
    t();
    P();
    gamma();
    p1();
    p();
}

/**
 * Initiation term from the first letter plus the sum of all nearest-neighbor pair terms.
 */
public double calDeltaH(String seq){
    return calDelta(seq, "H", calInit(seq, "H"));
}

public double calDeltaS(String seq){
    return calDelta(seq, "S", calInit(seq, "S"));
}

/**
 * Averages the deltaH or deltaS entries over row p[0] of matrix, weighted by its counts. Reading
 * columns 0-3 as toInd's codes for A, C, G, T, a row {1,1,0,0} gives H = (2.30+0.10)/2 = 1.2. A
 * row summing to zero gives NaN, and an empty string or a letter coded -1 throws on the index.
 */
public double calInit(String seq, String type){
    int[] num = new int[4];
    int ns = 0;
    int[] p = toInd(seq);
    for (int i=0; i<4; i++){
        num[i] = matrix[p[0]][i];
        ns += num[i];
    }
    double[] deltaH = {2.30, 0.10, 0.10, 2.3,};
    double[] deltaS= {4.10, -2.80, -2.80, 4.10,};
    double v=0;
    for (int i=0; i<4; i++){
        // A type other than H or S leaves v at zero.
        if (type.equals("H")){
            v += num[i]*deltaH[i];
        }
        if (type.equals("S")){
            v += num[i]*deltaS[i];
        }
    }
    v=v/ns;
    return v;
}

/**
 * Adds 0.368 times length times ln(conc): 20 letters at 0.04 add 0.368*20*(-3.219) ≈ -23.7.
 */
public double calDeltaS(String seq, double conc){
    return calDeltaS(seq)+0.368*seq.length()*Math.log(conc);
} 

/**
 * Multiplies the matrix row sums of all letters. If A's row sums to 1 and N's to 4, then "AN"
 * gives 4. An empty string gives 1.
 */
public double degen(String seq){
    int[] p = toInd(seq);
    double d = 1;
    for (int i=0; i<p.length; i++){
        int j = 0;
        for (int k=0; k<4; k++){
            j += matrix[p[i]][k];
        }
        d *= j;
    }
    return d;
}

    //type: H, S
    //H values are in kcal
public double calDelta(String seq, String type, double init){
    return calDelta(calDeltai(seq, type), init);
}

/**
 * Starts from init and adds each element; an empty array returns init.
 */
public double calDelta(double[] Deltai, double init){
    double Delta = init;
    for (int i=0; i<Deltai.length; i++){
        Delta = Delta + Deltai[i];
    }
    return Delta;
}

/**
 * One value per adjacent pair, so length L gives L-1 values. A single letter gives none, and an
 * empty string throws on the negative array size.
 */
public double[] calDeltai(String seq, String type){
    int[] p = toInd(seq);
    double[] deltai = new double[seq.length()-1];
    for (int i=0; i<seq.length()-1; i++){
        deltai[i] = calDeltai(p[i], p[i+1], type);
    }
    return deltai;
}

/**
 * Averages the pair table over every base combination the two letters cover: it sums
 * num1[i]*table[i][j]*num2[j], then divides by both row sums. When each row holds a single 1, the
 * result is just that table entry.
 */
public double calDeltai(int p1, int p2, String type){
    double deltai = 0.0;
    int[] num1 = new int[4];
    int[] num2 = new int[4];
    int ns1=0;
    int ns2=0;

    for (int i=0; i<4; i++){
        num1[i] = matrix[p1][i];
        ns1 += num1[i];
    }
    for (int i=0; i<4; i++){
        num2[i] = matrix[p2][i];
        ns2 += num2[i];
    }
    for (int i=0; i<4; i++){
        for (int j=0; j<4; j++){
            if (type.equals("H")){
                deltai += num1[i]*ScoreMatrix.nnHMatrix[i][j]*num2[j];
            }
            if (type.equals("S")){
                deltai += num1[i]*ScoreMatrix.nnSMatrix[i][j]*num2[j];
            }
        }
    }
    deltai=deltai/ns1/ns2;
    return deltai;
}

/**
 * Maps upper-case IUPAC nucleotide letters to codes 0-15 (A 0, C 1, G 2, T 3, U 4 and so on).
 * Anything else, lower case included, becomes -1, which throws when used as a matrix index.
 */
public int[] toInd(String seq){
    int a = 'A';
    int t = 'T';
    int g = 'G';
    int c = 'C';
    int u = 'U';
    int k = 'K';
    int m = 'M';
    int r = 'R';
    int y = 'Y';
    int s = 'S';
    int w = 'W';
    int b = 'B';
    int v = 'V';
    int d = 'D';
    int h = 'H';
    int n = 'N';
    int p,seqa;
    int[] p1 = new int[seq.length()];
    for (int i=0; i<seq.length(); i++){
        seqa = seq.charAt(i);
        if (seqa==a){
            p = 0;
        }
        else if (seqa==t){
            p = 3;
        }
        else if (seqa==u){
            p = 4;
        }
        else if (seqa==g){
            p = 2;
        }
        else if (seqa==c){
            p = 1;
        }
        else if (seqa==k){
            p = 10;
        }
        else if (seqa==m){
            p = 5;
        }
        else if (seqa==r){
            p = 6;
        }
        else if (seqa==w){
            p = 7;
        }
        else if (seqa==s){
            p = 8;
        }
        else if (seqa==y){
            p = 9;
        }
        else if (seqa==b){
            p = 14;
        }
        else if (seqa==v){
            p = 11;
        }
        else if (seqa==d){
            p = 13;
        }
        else if (seqa==h){
            p = 12;
        }
        else if (seqa==n){
            p = 15;
        }

        else{
            p = -1;
        }
        p1[i] = p;
    }
    return p1;
}

/**
 * Every row is cut to the length of the first string, so a shorter later string throws; an empty
 * array throws on fastaData[0].
 */
public int[][] toInd(String[] fastaData){
    int p[][] = new int[fastaData.length][fastaData[0].length()];
    for (int i=0; i<fastaData.length; i++){
        for (int j=0; j<fastaData[0].length(); j++){
            p[i][j] = toInd(fastaData[i])[j];   
        }
    }
    return p;
}

/**
 * Indexes the table by the first two letters using ind2 codes, which run A, T, G, C rather than in
 * toInd's order. "AG" gives row 0, column 2: 98.3. A string of fewer than two letters, or any
 * other letter, throws.
 */
public double meltingM(String seq){
    double[][] meltingM = {{82.7, 79.8, 98.3, 101.8,},{64.9, 82.7, 101.3, 96.2},{96.2, 101.8, 128.9, 128.5},{101.3, 98.3, 116.6, 128.9},
    };
    char first = seq.charAt(0);
    char last = seq.charAt(1);
    return meltingM[ind2(first)][ind2(last)];
}
public int ind2(char c){
    int i = -1;
    switch (c){
        case 'A': i=0; break;
        case 'T': i=1; break;
        case 'G': i=2; break;
        case 'C': i=3; break;
        default: i=-1;
    }
    return i;
}

/**
 * Tries every set of 4, then 3, 2 and 1 breakpoints, and finally none, keeping the set with the
 * smallest squared error. Breakpoints step by step from 100, 200, 300 and 400, sit more than l1 =
 * 100 apart and stay below length-100, so profiles of 200 or fewer skip every split loop. Strict <
 * keeps the earlier candidate on ties, so the set with more breakpoints wins an equal error.
 */
public VectorInt findDomains(double[] seqTm){
    VectorInt lvi1 = new VectorInt(5);
    int l1 = 100;
    double Err1 = 1E12;
    double Err = 0.0;
    int step = 5;
    // The four-breakpoint loop grows with the fourth power of length/step, hence the coarser grid
    // for long profiles.
    if (seqTm.length>1000){
        step = 10;
    }

    for (int i4 = 400; i4<seqTm.length-l1; i4+=step){
        for (int i3 = 300; i3<i4-l1; i3+=step){
            for (int i2=200; i2<i3-l1; i2+=step){
                for (int i1=100; i1<i2-l1; i1+=step){
                    Err = calErr(i1,i2,i3,i4,seqTm);
                    if (Err<Err1){
                        Err1 = Err;
                        lvi1 = new VectorInt(4);
                        lvi1.addElement(i1);
                        lvi1.addElement(i2);
                        lvi1.addElement(i3);
                        lvi1.addElement(i4);
                    }
                }
            }
        }
    }

    for (int i3 = 300; i3<seqTm.length-l1; i3+=step){
        for (int i2=200; i2<i3-l1; i2+=step){
            for (int i1=100; i1<i2-l1; i1+=step){
                Err = calErr(i1,i2,i3,seqTm);
                if (Err<Err1){
                    Err1 = Err;
                    lvi1 = new VectorInt(3);
                    lvi1.addElement(i1);
                    lvi1.addElement(i2);
                    lvi1.addElement(i3);
                }
            }
        }
    }

    for (int i2=200; i2<seqTm.length-l1; i2+=step){
        for (int i1=100; i1<i2-l1; i1+=step){
            Err = calErr(i1,i2,seqTm);
            if (Err<Err1){
                Err1 = Err;
                lvi1 = new VectorInt(2);
                lvi1.addElement(i1);
                lvi1.addElement(i2);
            }
        }
    }

    for (int i1=100; i1<seqTm.length-l1; i1+=step){
        Err = calErr(i1,seqTm);
        if (Err<Err1){
            Err1 = Err;
            lvi1 = new VectorInt(1);
            lvi1.addElement(i1);
        }
    }

    // When no split beats the unsplit error, the result is a new VectorInt with no elements added.
    Err = calErr(seqTm);
    if (Err<Err1){
        Err1 = Err;
        lvi1 = new VectorInt(1);
    }

    return lvi1;
}

/**
 * Segments run [0..i1], [i1+1..i2] and so on to the end, each breakpoint closing the segment on
 * its left. The copies exist only to take each mean, and the error sums squared deviations from
 * each segment's mean.
 */
public double calErr(int i1, int i2, int i3, int i4, double[] tm){
    double[] seg1 = new double[i1+1];
    double[] seg2 = new double[i2-i1];
    double[] seg3 = new double[i3-i2];
    double[] seg4 = new double[i4-i3];
    double[] seg5 = new double[tm.length-i4-1];
    double Err1 = 0.0;

    for (int i=0; i<seg1.length; i++){
        seg1[i] = tm[i];
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        seg2[i-i1-1] = tm[i];
    }
    for (int i=i2+1; i<=i2+seg3.length; i++){
        seg3[i-i2-1] = tm[i];
    }
    for (int i=i3+1; i<=i3+seg4.length; i++){
        seg4[i-i3-1] = tm[i];
    }
    for (int i=i4+1; i<=i4+seg5.length; i++){
        seg5[i-i4-1] = tm[i];
    }
    double m1 = mean(seg1);
    double m2 = mean(seg2);
    double m3 = mean(seg3);
    double m4 = mean(seg4);
    double m5 = mean(seg5);
    for (int i=0; i<seg1.length; i++){
        Err1 += (tm[i]-m1)*(tm[i]-m1);
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        Err1 += (tm[i]-m2)*(tm[i]-m2);
    }
    for (int i=i2+1; i<=i2+seg3.length; i++){
        Err1 += (tm[i]-m3)*(tm[i]-m3);
    }
    for (int i=i3+1; i<=i3+seg4.length; i++){
        Err1 += (tm[i]-m4)*(tm[i]-m4);
    }
    for (int i=i4+1; i<=i4+seg5.length; i++){
        Err1 += (tm[i]-m5)*(tm[i]-m5);
    }
    return Err1;
}

/**
 * Same layout as the four-breakpoint version, with four segments.
 */
public double calErr(int i1, int i2, int i3, double[] tm){
    double[] seg1 = new double[i1+1];
    double[] seg2 = new double[i2-i1];
    double[] seg3 = new double[i3-i2];
    double[] seg4 = new double[tm.length-i3-1];
    double Err1 = 0.0;

    for (int i=0; i<seg1.length; i++){
        seg1[i] = tm[i];
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        seg2[i-i1-1] = tm[i];
    }
    for (int i=i2+1; i<=i2+seg3.length; i++){
        seg3[i-i2-1] = tm[i];
    }
    for (int i=i3+1; i<=i3+seg4.length; i++){
        seg4[i-i3-1] = tm[i];
    }
    double m1 = mean(seg1);
    double m2 = mean(seg2);
    double m3 = mean(seg3);
    double m4 = mean(seg4);
    for (int i=0; i<seg1.length; i++){
        Err1 += (tm[i]-m1)*(tm[i]-m1);
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        Err1 += (tm[i]-m2)*(tm[i]-m2);
    }
    for (int i=i2+1; i<=i2+seg3.length; i++){
        Err1 += (tm[i]-m3)*(tm[i]-m3);
    }
    for (int i=i3+1; i<=i3+seg4.length; i++){
        Err1 += (tm[i]-m4)*(tm[i]-m4);
    }
    return Err1;
}

/**
 * Same layout, with three segments.
 */
public double calErr(int i1, int i2, double[] tm){
    double[] seg1 = new double[i1+1];
    double[] seg2 = new double[i2-i1];
    double[] seg3 = new double[tm.length-i2-1];
    double Err1 = 0.0;
    for (int i=0; i<seg1.length; i++){
        seg1[i] = tm[i];
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        seg2[i-i1-1] = tm[i];
    }
    for (int i=i2+1; i<=i2+seg3.length; i++){
        seg3[i-i2-1] = tm[i];
    }
    double m1 = mean(seg1);
    double m2 = mean(seg2);
    double m3 = mean(seg3);
    for (int i=0; i<seg1.length; i++){
        Err1 += (tm[i]-m1)*(tm[i]-m1);
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        Err1 += (tm[i]-m2)*(tm[i]-m2);
    }
    for (int i=i2+1; i<=i2+seg3.length; i++){
        Err1 += (tm[i]-m3)*(tm[i]-m3);
    }
    return Err1;
}

/**
 * Example: tm {1,1,3,3} with i1=1 splits into {1,1} and {3,3}, error 0; the unsplit calErr gives
 * mean 2 and error 4.
 */
public double calErr(int i1, double[] tm){
    double[] seg1 = new double[i1+1];
    double[] seg2 = new double[tm.length-i1-1];
    double Err1 = 0.0;
    for (int i=0; i<seg1.length; i++){
        seg1[i] = tm[i];
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        seg2[i-i1-1] = tm[i];
    }
    double m1 = mean(seg1);
    double m2 = mean(seg2);
    for (int i=0; i<seg1.length; i++){
        Err1 += (tm[i]-m1)*(tm[i]-m1);
    }
    for (int i=i1+1; i<=i1+seg2.length; i++){
        Err1 += (tm[i]-m2)*(tm[i]-m2);
    }
    return Err1;

}

public double calErr(double[] tm){
    double Err = 0.0;
    double m1 = mean(tm);
    for (int i=0; i<tm.length; i++){
        Err += (tm[i]-m1)*(tm[i]-m1);
    }
    return Err;
}

/**
 * An empty list gives NaN (0.0/0).
 */
public double mean(double[] list){
    double mean = 0.0;
    for (int i=0; i<list.length; i++){
        mean += list[i];
    }
    return mean/list.length;
}

/**
 * Scans 40 to 179.5 degrees in 0.5 steps, building a new type-1 model each time whatever this
 * object's type, so the scan builds 280 full models. For each position it keeps the temperature
 * where p is closest to 0.5, and ties keep the lower temperature. Then every value shifts by
 * 16.2*log10(M); M=0.04 gives about -22.6.
 */
public double[] calTm(double M){
    double[] tm50 = new double[N];
    double Tstart = 40;
    double Tend = 180;
    double steps = 0.5;
    double[] Err = new double[N];
    double[] Errmin = new double[N];
    Melting m1;
    for (int i=0; i<seq.length(); i++){
        Errmin[i]=10000;
    }
    for (int i=(int)(Tstart/steps); i<(int)(Tend/steps); i++){
        m1 = new Melting(this.seq, 1, steps*i);
        for (int j=0; j<seq.length(); j++){
            Err[j] = (m1.p[j]-0.5)*(m1.p[j]-0.5);
            if (Err[j]<Errmin[j]){
                Errmin[j] = Err[j];
                tm50[j] = steps*i;
            }
        }
    }
    for (int i=0; i<tm50.length; i++){
        tm50[i] += 16.2*Math.log(M)/Math.log(10);
    }

    return tm50;
}

/**
 * Averages seqTm over the findDomains segments, each from the previous breakpoint (inclusive) to
 * the next (exclusive). The output size comes from lvi, so lvi needs at least as many elements as
 * breakpoints found. With none found, only output[0] is set.
 */
public double[] domainTm(VectorInt lvi, double[] seqTm){
    double[] output = new double[lvi.size()+1];
    VectorInt lvi1 = findDomains(seqTm);
    if (lvi1.size()==0){
        output[0] = mean(seqTm);
        return output;
    }
    double[] seg;
    int st,stp;
    for (int i=0; i<lvi1.size()+1; i++){
        st=0;
        if (i>0){
            st=lvi1.elementAt(i-1);
        }
        stp=seqTm.length;
        if (i<lvi1.size()){
            stp=lvi1.elementAt(i);
        }
        seg = new double[stp-st];
        for (int j=0; j<stp-st; j++){
            seg[j] = seqTm[st+j];
        }
        output[i] = mean(seg);
    }

    return output;
}

/**
 * Returns {start, stop exclusive, mean} for the segment with the lowest mean, with ties keeping
 * the first. With no breakpoint it covers the whole series.
 */
public double[] firstDomain(double[] seqTm){
    double[] output = new double[3];
    int start = 0;
    int stop = seqTm.length;
    VectorInt lvi1 = findDomains(seqTm);
    if (lvi1.size()==0){
        output[0] = start;
        output[1] = stop;
        output[2] = mean(seqTm);
        return output;
    }

    double[] seg;
    int st,stp;
    output[2] = 1E12;
    for (int i=0; i<lvi1.size()+1; i++){
        st=0;
        if (i>0){
            st=lvi1.elementAt(i-1);
        }
        stp=seqTm.length;
        if (i<lvi1.size()){
            stp=lvi1.elementAt(i);
        }
        seg = new double[stp-st];
        for (int j=0; j<stp-st; j++){
            seg[j] = seqTm[st+j];
        }

        if (mean(seg)<output[2]){
            output[0] = st;
            output[1] = stp;
            output[2] = mean(seg);
        }

    }
    return output;
}

/**
 * The 97 degrees only affects m1's own p, because calTm rebuilds a model for each temperature it
 * scans.
 */
public static void main(String[] args){
    String seq = "TCGACTCGATCCGAGATGACCACAATCCTTCTGAGCTTTATGTGCAACAGCTCCTGCATGGGAGGCATGAACCGGAGGCCCATCCTCACCATCCTGACCCTGGAGACCACAGAGTGAGTCGCCGTCTTTGTTGGTACATAAGATGTTAGTTGTAGTGGTTTGGGTCTTATGTTATTAAAGCTGATAAATGGAGTCCACCATCATGTTAAGGTTTATTTGAATATATTTGAAAGACATTTCTCATTTCTCTTTTAGCTTTTGATGTGTTTTTTTTGTTGTTTTTTTTTTTTAAACCTTTTTCCTTTTGGTGTTGTTTAACTTTAGGGGGGAGGTGTTGGGCAGGCGGTGCTTCGAGGTCCGTGTCTGTGCCTGTCCAGGCAGGGACCGCAAGACAGAGGAAGGAAACCTGGAAAAAAGTGGGACTAAGCAGACGAAGAAAAGAAGTATGCTTTTAAATTGTTTTATATGTATGTATAGTAGACTAAAGTTTTATTCCATCTGTCGCTTATCATGAGCATTCTTCATTTTAGAGAGCGCTCC" ; 

    Melting m1 = new Melting(seq, 1, 97);
    double mm= 0.04;
   double[] tm = m1.calTm(mm);
    for (int i=0; i<seq.length(); i++){
        System.out.println(tm[i]);
    }
    
    double[] r = m1.firstDomain(tm);
    for (int i=0; i<r.length; i++){
        System.out.println(r[i]);
    }
    
}
}
