/*
 * Computes the point at a given angle in degrees on a circle and stores it for the getters, so
 * CalcArcEndPointXY must run before getPosX and getPosY, which return 0 until then. For example,
 * center (100,100), radius 50 and angle 135 give about (64.6, 135.4).
 */
package com.n2.familycloud.ui.util;

public class XChartCalc {
	
	private float posX = 0;
	private float posY = 0;
	
	public void CalcArcEndPointXY(float cirX, float cirY, float cirRadius, float cirAngle){

		float fAngPai = (float)(cirAngle * Math.PI /180.0);
		if(cirAngle < 90)
		{
		    posX = cirX + cirRadius * (float)Math.cos(fAngPai);  
	        posY = cirY + cirRadius * (float)Math.sin(fAngPai);  
		}else if(cirAngle == 90){
			posX = cirX;
			posY = cirY + cirRadius;
		}else if(cirAngle > 90 && cirAngle < 180){
			fAngPai = (float)((180 - cirAngle) * Math.PI / 180.0);
			posX = cirX - cirRadius * (float)Math.cos(fAngPai);  
	        posY = cirY + cirRadius * (float)Math.sin(fAngPai);  
		}else if(cirAngle == 180){
			posX = cirX - cirRadius;
			posY = cirY;
		}else if(cirAngle > 180 && cirAngle < 270){
			fAngPai = (float)((cirAngle - 180) * Math.PI / 180.0);
			posX = cirX - cirRadius * (float)Math.cos(fAngPai);  
	        posY = cirY - cirRadius * (float)Math.sin(fAngPai);  
		}else if(cirAngle == 270){
			posX = cirX;
			posY = cirY - cirRadius;
		}else{
			fAngPai = (float)((360 - cirAngle) * Math.PI / 180.0);
			posX = cirX + cirRadius * (float)Math.cos(fAngPai);
			posY = cirY - cirRadius * (float)Math.sin(fAngPai);  
		}
	}
	
	public float getPosX(){
		return posX;
	}
	
	public float getPosY(){
		return posY;
	}
}
