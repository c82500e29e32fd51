package com.android.jnextloader;

public final class R {
    public static final class attr {
        public static final int indicator = 0x7f010004;
        public static final int indicator_color = 0x7f010005;
    }

    public static final class styleable {
        public static final int[] AVLoadingIndicatorView = { 
             0x7f010004, 0x7f010005 
        };
        public static final int AVLoadingIndicatorView_indicator = 0;
        public static final int AVLoadingIndicatorView_indicator_color = 1;
    }
    public static final class drawable {
        public static final int ic_launcher=0x7f020091;
    }
    public static final class id {
        public static final int BallBeat=0x7f0d000b; 
        public static final int BallClipRotate=0x7f0d000c; 
        public static final int BallClipRotateMultiple=0x7f0d000d; 
        public static final int BallClipRotatePulse=0x7f0d000e; 
        public static final int BallGridBeat=0x7f0d000f; 
        public static final int BallGridPulse=0x7f0d0010; 
        public static final int BallPulse=0x7f0d0011; 
        public static final int BallPulseRise=0x7f0d0012; 
        public static final int BallPulseSync=0x7f0d0013; 
        public static final int BallRotate=0x7f0d0014; 
        public static final int BallScale=0x7f0d0015; 
        public static final int BallScaleMultiple=0x7f0d0016; 
        public static final int BallScaleRipple=0x7f0d0017; 
        public static final int BallScaleRippleMultiple=0x7f0d0018; 
        public static final int BallSpinFadeLoader=0x7f0d0019; 
        public static final int BallTrianglePath=0x7f0d001a; 
        public static final int BallZigZag=0x7f0d001b; 
        public static final int BallZigZagDeflect=0x7f0d001c; 
        public static final int CubeTransition=0x7f0d001d; 
        public static final int LineScale=0x7f0d001e; 
        public static final int LineScaleParty=0x7f0d001f; 
        public static final int LineScalePulseOut=0x7f0d0020; 
        public static final int LineScalePulseOutRapid=0x7f0d0021; 
        public static final int LineSpinFadeLoader=0x7f0d0022; 
        public static final int Pacman=0x7f0d0023; 
        public static final int SemiCircleSpin=0x7f0d0024; 
        public static final int SquareSpin=0x7f0d0025; 
        public static final int TriangleSkewSpin=0x7f0d0026; 
    }
    public static final class string {
        public static final int app_name=0x7f060033;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f090005;
        public static final int AppTheme=0x7f090083;
    }
}
