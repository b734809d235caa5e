/**
 * Composites int pixel rasters into a target raster of bwidth by bheight using plain copies,
 * colour-key transparency, opacity blending, additive mixing, and nearest-neighbour or bilinear
 * scaling, and also provides a 3x3 convolution and a gray-scale conversion. Every blitter walks
 * the destination rectangle row by row with a single linear index p. It advances p once per pixel
 * and by the leftover stride k at each row end, and writes only where the pixel coordinate lies
 * inside the target. Channels are split and packed through getRed, getGreen, getBlue,
 * toColorSegment and clipColor, inherited from Lib.
 */
public class LibImg extends Lib
{
	public LibImg(int width, int height)
	{
		super(width, height);
	}

	public void addBilinearScaledImage(int rastertrg[], int bwidth, int bheight,
			int raster[], int iwidth, int iheight, int tx, int ty, int twidth,
			int theight, int transparent)
	{
		// p indexes the target pixel at (tx, ty) in the row-major raster; it may start negative or
		// past the end when the rectangle lies partly outside, and the per-pixel checks absorb
		// that.
		int p = bwidth * ty + tx;
		// After a row, p has moved twidth, so adding k = bwidth - twidth lands on the next row's
		// start; for example, with bwidth 100, tx 10 and twidth 20, row 0 ends at p 30, and adding
		// 80 gives 110, which is row 1, column 10.
		int k = bwidth - twidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;
		float x, y, fx, fy;
		// Source step per target pixel: scaling iwidth 4 up to twidth 8 gives 0.5, so target
		// column 3 samples x = 1.5.
		float ox = (float) (iwidth) / (float) (twidth);
		float oy = (float) (iheight) / (float) (theight);
		int sumr, sumg, sumb;

		for (int i = 0; i < theight; i++)
		{
			px = tx;

			for (int j = 0; j < twidth; j++)
			{
				// px and py are checked as well as p because a p still inside the array but past
				// the right edge would wrap onto the next row.
				if ((px >= 0) && (px < bwidth) && (py >= 0)
						&& (py < bheight) && (p >= 0)
						&& (p < rastertrg.length))
				{
					x = j * ox;
					y = i * oy;
					int ix = (int) x;
					int iy = (int) y;

					// fx and fy are the fractional offsets that weight the right and lower
					// neighbours; x = 1.5 gives ix 1 and fx 0.5.
					fx = x - ix;
					fy = y - iy;

					// The last source column and row have no right or lower neighbour and reuse
					// their own.
					int ix1 = (ix + 1 < iwidth) ? ix + 1 : ix;
					int iy1 = (iy + 1 < iheight) ? iy + 1 : iy;

					int p0 = iy * iwidth + ix;
					int p1 = iy * iwidth + ix1;
					int p2 = iy1 * iwidth + ix;
					int p3 = iy1 * iwidth + ix1;

					int rlen = raster.length;

					// Transparency is judged by the top-left neighbour alone; the other three
					// neighbours still blend in even if they equal the transparent value.
					if (raster[p0] != transparent)
					{
						// When any neighbour index falls outside raster, the target pixel is
						// overwritten with the top-left source pixel instead of being added to.
						if ((p1 >= 0) && (p1 < rlen) && (p2 >= 0)
								&& (p2 < rlen) && (p3 >= 0) && (p3 < rlen))
						{
							// bilinear weights of the four neighbouring source pixels
							float w0 = (1 - fx) * (1 - fy);
							float w1 = fx * (1 - fy);
							float w2 = (1 - fx) * fy;
							float w3 = fx * fy;

							// With fx 0.5 and fy 0 the weights are 0.5, 0.5, 0, 0, so a red of 100
							// on the left and 200 on the right yields sumr 150; the int cast
							// truncates the fraction.
							sumr = (int) (getRed(raster[p0]) * w0 + getRed(raster[p1]) * w1
									+ getRed(raster[p2]) * w2 + getRed(raster[p3]) * w3);
							sumg = (int) (getGreen(raster[p0]) * w0 + getGreen(raster[p1]) * w1
									+ getGreen(raster[p2]) * w2 + getGreen(raster[p3]) * w3);
							sumb = (int) (getBlue(raster[p0]) * w0 + getBlue(raster[p1]) * w1
									+ getBlue(raster[p2]) * w2 + getBlue(raster[p3]) * w3);

							int tc = rastertrg[p];
							int tcr = getRed(tc);
							int tcg = getGreen(tc);
							int tcb = getBlue(tc);

							// The sample is added to the existing target colour, each channel
							// going through clipColor before packing, so two calls over the same
							// area add the sample twice.
							rastertrg[p] = toColorSegment(clipColor(tcr + sumr),
									clipColor(tcg + sumg),
									clipColor(tcb + sumb));
						} else
							rastertrg[p] = raster[p0];
					}
				}

				px++;
				p++;
			}
			py++;
			p += k;
		}
	}

	public void addScaledImage(int rastertrg[], int bwidth, int bheight,
			int raster[], int iwidth, int iheight, int tx, int ty, int twidth,
			int theight, int transparent)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - twidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;
		float x, y;
		float ox = (float) (iwidth) / (float) (twidth);
		float oy = (float) (iheight) / (float) (theight);
		int sumr, sumg, sumb;

		for (int i = 0; i < theight; i++)
		{
			px = tx;

			for (int j = 0; j < twidth; j++)
			{
				if ((px >= 0) && (px < bwidth) && (py >= 0)
						&& (py < bheight) && (p >= 0)
						&& (p < rastertrg.length))
				{
					x = j * ox;
					y = i * oy;

					// Nearest-neighbour sampling: truncating x and y picks the source pixel whose
					// cell contains the sample point.
					int q = raster[(int) (y) * iwidth + (int) (x)];

					// only paint pixel if != transparent
					if (q != transparent)
					{
						sumr = getRed(q);
						sumg = getGreen(q);
						sumb = getBlue(q);
						int tc = rastertrg[p];
						int tcr = getRed(tc);
						int tcg = getGreen(tc);
						int tcb = getBlue(tc);

						// Same additive mix as the bilinear variant, but with one unweighted
						// sample.
						rastertrg[p] = toColorSegment(clipColor(tcr + sumr),
								clipColor(tcg + sumg),
								clipColor(tcb + sumb));
					}
				}

				px++;
				p++;
			}
			py++;
			p += k;
		}
	}

	public void drawBilinearScaledImage(int rastertrg[], int bwidth,
			int bheight, int raster[], int iwidth, int iheight, int tx, int ty,
			int twidth, int theight, int transparent, int opacity)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - twidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;
		float x, y, fx, fy;
		float ox = (float) (iwidth) / (float) (twidth);
		float oy = (float) (iheight) / (float) (theight);

		// Opacity above 256 is capped so the blend never goes past the full source colour; opacity
		// of 0 or below skips drawing entirely.
		if (opacity > 256)
			opacity = 256;

		if (opacity > 0)
		{
			int sumr, sumg, sumb;

			for (int i = 0; i < theight; i++)
			{
				px = tx;

				for (int j = 0; j < twidth; j++)
				{
					if ((px >= 0) && (px < bwidth) && (py >= 0)
							&& (py < bheight) && (p >= 0)
							&& (p < rastertrg.length))
					{
						x = j * ox;
						y = i * oy;
						int ix = (int) x;
						int iy = (int) y;

						fx = x - ix;
						fy = y - iy;

						// The last source column and row have no right or lower neighbour and reuse
						// their own.
						int ix1 = (ix + 1 < iwidth) ? ix + 1 : ix;
						int iy1 = (iy + 1 < iheight) ? iy + 1 : iy;

						int p0 = iy * iwidth + ix;
						int p1 = iy * iwidth + ix1;
						int p2 = iy1 * iwidth + ix;
						int p3 = iy1 * iwidth + ix1;

						int rlen = raster.length;

						if (raster[p0] != transparent)
						{
							if ((p1 >= 0) && (p1 < rlen) && (p2 >= 0)
									&& (p2 < rlen) && (p3 >= 0) && (p3 < rlen))
							{
								// bilinear weights of the four neighbouring source pixels
								float w0 = (1 - fx) * (1 - fy);
								float w1 = fx * (1 - fy);
								float w2 = (1 - fx) * fy;
								float w3 = fx * fy;

								sumr = (int) (getRed(raster[p0]) * w0 + getRed(raster[p1]) * w1
										+ getRed(raster[p2]) * w2 + getRed(raster[p3]) * w3);
								sumg = (int) (getGreen(raster[p0]) * w0 + getGreen(raster[p1]) * w1
										+ getGreen(raster[p2]) * w2 + getGreen(raster[p3]) * w3);
								sumb = (int) (getBlue(raster[p0]) * w0 + getBlue(raster[p1]) * w1
										+ getBlue(raster[p2]) * w2 + getBlue(raster[p3]) * w3);

								int tc = rastertrg[p];
								int tcr = getRed(tc);
								int tcg = getGreen(tc);
								int tcb = getBlue(tc);

								// Fixed-point blend of target + opacity*(source-target)/256:
								// opacity 128, source 200 and target 100 give 100 + (12800>>8) =
								// 150, and opacity 256 gives the source exactly. The arithmetic
								// shift floors negative differences, so -12801>>8 is -51.
								rastertrg[p] = toColorSegment(tcr + (((opacity
										* (sumr - tcr)) >> 8)), tcg
										+ (((opacity * (sumg - tcg)) >> 8)),
										tcb + (((opacity * (sumb - tcb)) >> 8)));
							} else
								rastertrg[p] = raster[p0];
						}
					}

					px++;
					p++;
				}
				py++;
				p += k;
			}
		}
	}

	public void drawImage(int rastertrg[], int bwidth, int bheight, int raster[], int iwidth,
			int iheight, int tx, int ty)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - iwidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;

		for (int i = 0; i < iheight; i++)
		{
			px = tx;

			for (int j = 0; j < iwidth; j++)
			{
				if ((px >= 0) && (px < bwidth) && (py >= 0) && (py < bheight))
				{
					// Unscaled copy: i*iwidth + j reads the source row-major, while p tracks the
					// same pixel in the target.
					rastertrg[p] = raster[i * iwidth + j];
				}

				px++;
				p++;
			}
			py++;
			p += k;
		}

	}

	public void drawImage(int rastertrg[], int bwidth, int bheight,
			int raster[], int iwidth, int iheight, int tx, int ty,
			int transparent)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - iwidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;

		for (int i = 0; i < iheight; i++)
		{
			px = tx;

			for (int j = 0; j < iwidth; j++)
			{
				if ((px >= 0) && (px < bwidth) && (py >= 0) && (py < bheight))
				{
					int q = raster[i * iwidth + j];

					// only paint pixel if != transparent
					if (q != transparent)
					{
						rastertrg[p] = q;
					}
				}

				px++;
				p++;
			}
			py++;
			p += k;
		}
	}

	public void drawImage(int rastertrg[], int bwidth, int bheight, int raster[], int iwidth,
			int iheight, int tx, int ty, int transparent, int opacity)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - iwidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;

		if (opacity > 256)
			opacity = 256;

		// Here opacity 0 still runs the loop, and the blend then leaves every channel at its
		// target value; only negative opacity skips drawing.
		if (opacity >= 0)
		{
			for (int i = 0; i < iheight; i++)
			{
				px = tx;

				for (int j = 0; j < iwidth; j++)
				{
					if ((px >= 0) && (px < bwidth) && (py >= 0)
							&& (py < bheight))
					{
						int q = raster[i * iwidth + j];

						// only paint pixel if != transparent
						if (q != transparent)
						{
							int tc = rastertrg[p];
							int sr = getRed(q);
							int sg = getGreen(q);
							int sb = getBlue(q);
							int tr = getRed(tc);
							int tg = getGreen(tc);
							int tb = getBlue(tc);

							// Same fixed-point blend as drawBilinearScaledImage, applied to the
							// unscaled source pixel.
							rastertrg[p] = toColorSegment(tr + (((opacity * (sr - tr)) >> 8)), tg
									+ (((opacity * (sg - tg)) >> 8)), tb
									+ (((opacity * (sb - tb)) >> 8)));
						}
					}

					px++;
					p++;
				}
				py++;
				p += k;
			}
		}
	}

	public void drawScaledImage(int rastertrg[], int bwidth, int bheight,
			int raster[], int iwidth, int iheight, int tx, int ty, int twidth,
			int theight)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - twidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;
		float x, y;
		float ox = (float) (iwidth) / (float) (twidth);
		float oy = (float) (iheight) / (float) (theight);

		for (int i = 0; i < theight; i++)
		{
			px = tx;

			for (int j = 0; j < twidth; j++)
			{
				if ((px >= 0) && (px < bwidth) && (py >= 0)
						&& (py < bheight) && (p >= 0)
						&& (p < rastertrg.length))
				{
					x = j * ox;
					y = i * oy;
					// Plain nearest-neighbour copy with no transparency test or blending.
					rastertrg[p] = raster[(int) (y) * iwidth + (int) (x)];
				}

				px++;
				p++;
			}
			py++;
			p += k;
		}
	}

	public void drawScaledImage(int rastertrg[], int bwidth, int bheight,
			int raster[], int iwidth, int iheight, int tx, int ty, int twidth,
			int theight, int transparent)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - twidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;
		float x, y;
		float ox = (float) (iwidth) / (float) (twidth);
		float oy = (float) (iheight) / (float) (theight);

		for (int i = 0; i < theight; i++)
		{
			px = tx;

			for (int j = 0; j < twidth; j++)
			{
				if ((px >= 0) && (px < bwidth) && (py >= 0)
						&& (py < bheight) && (p >= 0)
						&& (p < rastertrg.length))
				{
					x = j * ox;
					y = i * oy;

					int q = raster[(int) (y) * iwidth + (int) (x)];

					// only paint pixel if != transparent
					if (q != transparent)
					{
						rastertrg[p] = q;
					}
				}

				px++;
				p++;
			}
			py++;
			p += k;
		}
	}

	public void drawScaledImage(int rastertrg[], int bwidth, int bheight,
			int raster[], int iwidth, int iheight, int tx, int ty, int twidth,
			int theight, int transparent, int opacity)
	{
		int p = bwidth * ty + tx;
		int k = bwidth - twidth;
		int py = ty; // pixel-coordinate, starts at tx,ty
		int px;
		float x, y;

		if (opacity > 256)
			opacity = 256;

		float ox = (float) (iwidth) / (float) (twidth);
		float oy = (float) (iheight) / (float) (theight);

		// As in the unscaled opacity variant, opacity 0 passes this test but leaves targets
		// unchanged.
		if (opacity >= 0)
		{
			for (int i = 0; i < theight; i++)
			{
				px = tx;

				for (int j = 0; j < twidth; j++)
				{
					if ((px >= 0) && (px < bwidth) && (py >= 0)
							&& (py < bheight) && (p >= 0)
							&& (p < rastertrg.length))
					{
						x = j * ox;
						y = i * oy;

						int q = raster[(int) (y) * iwidth + (int) (x)];

						// only paint pixel if != transparent
						if (q != transparent)
						{
							int tc = rastertrg[p];
							int sr = getRed(q);
							int sg = getGreen(q);
							int sb = getBlue(q);
							int tr = getRed(tc);
							int tg = getGreen(tc);
							int tb = getBlue(tc);

							rastertrg[p] = toColorSegment(tr + (((opacity * (sr - tr)) >> 8)), tg
									+ (((opacity * (sg - tg)) >> 8)), tb
									+ (((opacity * (sb - tb)) >> 8)));
						}
					}

					px++;
					p++;
				}
				py++;
				p += k;
			}
		}
	}

	public void filter3x3(int raster[], int width, int height, int divisor, 
			int f0,int f1,int f2,int f3,int f4,int f5,int f6,int f7,int f8)
	{
		// Neighbours are read from this copy so that pixels already filtered in this pass do not
		// feed into later ones.
		int[] copy = new int [raster.length];
		for (int i=0; i< raster.length; i++) copy[i] = raster[i];

		int[] mask = new int[9]; // pixel mask
		int[] rc = new int[9]; // red value
		int[] gc = new int[9]; // green value
		int[] bc = new int[9]; // blue value

		// The loops skip the outer one-pixel frame, whose pixels keep their values; a raster fewer
		// than 3 pixels wide or high is left unchanged.
		for (int y=1; y< height-1; y++)
			for (int x=1; x< width-1; x++) {
				// mask holds the 3x3 neighbourhood row by row: index 4 is the centre, 0 to 2 the
				// row above and 6 to 8 the row below, matching the weights f0 to f8.
				mask[4] = y*width+x;
				mask[0] = mask[4]-1-width;
				mask[1] = mask[4]-width;
				mask[2] = mask[4]+1-width;
				mask[3] = mask[4]-1;
				mask[5] = mask[4]+1;
				mask[6] = mask[4]-1+width;
				mask[7] = mask[4]+width;
				mask[8] = mask[4]+1+width;
				for (int i=0; i<9; i++) {
					rc[i] = getRed(copy[mask[i]]);
					gc[i] = getGreen(copy[mask[i]]);
					bc[i] = getBlue(copy[mask[i]]);
				}
				// The weighted sum per channel uses integer division, which truncates toward zero,
				// and a divisor of 0 throws ArithmeticException; for example, all weights 1 with
				// divisor 9 average the nine pixels.
				int r = (f0*rc[0]+f1*rc[1]+f2*rc[2]+f3*rc[3]+f4*rc[4]+f5*rc[5]+f6*rc[6]+f7*rc[7]+f8*rc[8])/divisor;
				int g = (f0*gc[0]+f1*gc[1]+f2*gc[2]+f3*gc[3]+f4*gc[4]+f5*gc[5]+f6*gc[6]+f7*gc[7]+f8*gc[8])/divisor;
				int b = (f0*bc[0]+f1*bc[1]+f2*bc[2]+f3*bc[3]+f4*bc[4]+f5*bc[5]+f6*bc[6]+f7*bc[7]+f8*bc[8])/divisor;
				r = clipColor(r);
				g = clipColor(g);
				b = clipColor(b);
				raster[mask[4]] = toColorSegment(r, g, b);
			}

	}

	public void grayScale(int r[], int g[], int b[], int gr[])
	{
		double rg = 0.2980392157;
		double gg = 0.5882352941;
		double bg = 0.1098039216;

		// The length of gr sets how many pixels are converted, so r, g and b must be at least that
		// long; each result is the weighted channel sum truncated by the cast.
		for (int i = 0; i < gr.length; i++)
		{
			gr[i] = (int) (rg*r[i]+gg*g[i]+bg*b[i]);
		}
	}

}
